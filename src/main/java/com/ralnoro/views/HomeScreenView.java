/*
 * Controls the home screen. It inflates the main layout and wires a side drawer that has a
 * high-scores entry. Its begin button starts a new test run by resetting the activity's question
 * state and pushing IntroView.
 */
package com.ralnoro.views;

import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralnoro.activity.MDPracticeDrivingTestActivity;
import com.ralnoro.activity.R;

public class HomeScreenView extends ViewController implements View.OnClickListener {

    private DrawerLayout mainDrawer;

    /**
     * Taken from the activity singleton when the view is constructed.
     */
    private MDPracticeDrivingTestActivity activity = MDPracticeDrivingTestActivity.getInstance();
    public HomeScreenView() {
        this.mi_resID = R.layout.main;
    }

    @Override
    public void InitView() {
        mMainView = activity.getLayoutInflater().inflate(mi_resID, null);
        findViewById(R.id.button_begin).setOnClickListener(this);
        mainDrawer = (DrawerLayout) findViewById(R.id.main_drawer);

        findViewById(R.id.hamburger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer panel by its view, and the x button below closes all drawers.
                mainDrawer.openDrawer(findViewById(R.id.drawerView));
            }
        });


        findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDrawer.closeDrawers();
            }
        });

        findViewById(R.id.highscores).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.pushScreen(new ScoreView());
                mainDrawer.closeDrawers();
            }
        });
        restoreView();
    }

    @Override
    public void onClick(View v) {
      MDPracticeDrivingTestActivity activity =   MDPracticeDrivingTestActivity.getInstance();
        // Clears the previous run's selected questions and recorded answers before a new run
        // starts.
        activity.getSelectedQuestions().clear();
        activity.getAnswers().clear();
        if(v.getId()==R.id.button_begin) {
            int count = 25;
            // Only the begin button sets a fresh index list. Its size is the question count that
            // QuestionView shows and stops at, and here 25 is requested.
            activity.setIntList(activity.generateRandomPin(count,24, false));
        }
        activity.pushScreen(new IntroView());
    }

    @Override
    public void restoreView() {
        MDPracticeDrivingTestActivity.getInstance().setContentView(mMainView);
    }

    @Override
    public void goToPreviousScreen() {
        // Back from the home screen finishes the activity instead of popping a screen.
        MDPracticeDrivingTestActivity.getInstance().finishActivity();
    }
    @Override
    public boolean CreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean HandleOptionsItemSelected(MenuItem item) {
        return false;
    }
}
