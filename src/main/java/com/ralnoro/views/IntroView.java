/*
 * Intro screen shown before the questions. It displays the quiz title, description and notice
 * taken from the activity, and starts the first question when its begin button is pressed.
 */
package com.ralnoro.views;

import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralnoro.activity.MDPracticeDrivingTestActivity;
import com.ralnoro.activity.R;

public class IntroView extends ViewController implements View.OnClickListener {

    MDPracticeDrivingTestActivity activity;
    private String title;
    private String descr;
    private String notice;


    public IntroView() {
        this.mi_resID = R.layout.intro;
        activity = MDPracticeDrivingTestActivity.getInstance();
        // The texts are copied once at construction, so a later change in the activity does not
        // reach this screen.
        this.title = activity.getTitleLabel();
        this.descr = activity.getDescr();
        this.notice = activity.getNotice();
    }

    @Override
    public void onClick(View v) {
        // Starts at position 0, and each QuestionView then pushes the next one.
        activity.pushScreen(new QuestionView(0));
    }

    @Override
    public void InitView() {
        mMainView =MDPracticeDrivingTestActivity.getInstance().getLayoutInflater()
                .inflate(mi_resID, null);
        // Only the begin button gets this listener, so onClick needs no id check.
        findViewById(R.id.button_begin).setOnClickListener(this);
        ((TextView)  findViewById(R.id.title)).setText(this.title);
        ((TextView) findViewById(R.id.descr)).setText(this.descr);
        ((TextView) findViewById(R.id.descr)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) findViewById(R.id.notice)).setText(this.notice);
        restoreView();
    }

    @Override
    public void restoreView() {
        MDPracticeDrivingTestActivity.getInstance().setContentView(
                mMainView);

    }

    @Override
    public boolean CreateOptionsMenu(Menu menu) {

        return false;
    }

    @Override
    public boolean HandleOptionsItemSelected(MenuItem item) {

        return false;
    }

    @Override
    public void goToPreviousScreen() {
        // Back returns to the previous screen on the activity's stack.
        MDPracticeDrivingTestActivity.getInstance().popScreen();
    }
}
