/*
 * Shows one quiz question with two or three answer buttons. The position number indexes the
 * activity's int list, and the value found there picks the question from the selected questions.
 * Pressing an answer stores its index in the question. It then pushes the next QuestionView, or
 * after the last position it pushes ResultView. An optional image is loaded from the app cache and
 * opens ImageDialog when tapped.
 */
package com.ralnoro.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.activity.App;
import com.ralnoro.activity.ImageDialog;
import com.ralnoro.activity.MDPracticeDrivingTestActivity;
import com.ralnoro.activity.R;
import com.ralnoro.bean.Question;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

public class QuestionView extends ViewController implements View.OnClickListener {

    /**
     * Zero-based position in the activity's int list, not an index into the question list.
     */
    private int number;
    private Question question;

    public QuestionView(int number) {
        this.number = number;
        mi_resID = R.layout.question_view;

        MDPracticeDrivingTestActivity activity = MDPracticeDrivingTestActivity.getInstance();
        // A two-step lookup. For number 2 with an int list starting [7, 3, 12], this takes
        // selected question 12.
        question = activity.getSelectedQuestions().get(activity.getIntList().get(this.number));

        // Keyed by position, so building a screen for the same position again replaces the entry.
        activity.getAnswers().put(number,
                question);
        Log.i("Questions",question.getText() + " count  " + question.getAnswers().size());
    }

    @Override
    public void onClick(View v) {
        // Buttons ans1 to ans3 map to answer indexes 0 to 2, the same order in which InitView
        // fills the buttons.
        switch (v.getId()) {
            case R.id.ans1:
                question.setSelectedText(0);
                break;
            case R.id.ans2:
                question.setSelectedText(1);
                break;
            case R.id.ans3:
                question.setSelectedText(2);
                break;
        }
        // With 25 entries in the int list, position 24 is the last, and its answer leads to the
        // results instead of another question.
        if (number == MDPracticeDrivingTestActivity.getInstance().getIntList().size()-1) {
            // Unwinds the screen stack toward the home view before ResultView is pushed.
            MDPracticeDrivingTestActivity.getInstance().popTillHomeView();
            MDPracticeDrivingTestActivity.getInstance().pushScreen(new ResultView());
        } else {
            MDPracticeDrivingTestActivity.getInstance().pushScreen(new QuestionView(number + 1));
        }

    }

    @Override
    public void InitView() {
        mMainView = MDPracticeDrivingTestActivity.getInstance().getLayoutInflater()
                .inflate(mi_resID, null);
        // For position 0 of 25, the format receives 1 and 25.
        String s = MessageFormat.format(App.getStr(R.string.question_number_text), number + 1, MDPracticeDrivingTestActivity.getInstance().getIntList().size());
        ((TextView) findViewById(R.id.questNos)).setText(s);
        ((TextView) findViewById(R.id.questText)).setText(question.getText());
        ArrayList<Question.Answers> answers = question.getAnswers();
        Button but = (Button) findViewById(R.id.ans1);
        // At least two answers are needed here, because get(1) throws on fewer.
        but.setText(answers.get(0).getText());
        but.setOnClickListener(this);
        but = (Button) findViewById(R.id.ans2);
        but.setText(answers.get(1).getText());
        but.setOnClickListener(this);
        // A third button appears only for three or more answers, and answers past the third get no
        // button.
        if (answers.size() > 2) {
            but = (Button) findViewById(R.id.ans3);
            but.setVisibility(View.VISIBLE);
            but.setText(answers.get(2).getText());
            but.setOnClickListener(this);
        } else {
            but = (Button) findViewById(R.id.ans3);
            but.setVisibility(View.GONE);
        }
        ImageView questImageView = ((ImageView) findViewById(R.id.questImage));
        String imageName = question.getImg();
        // A null or blank image name hides the image view.
        if (imageName != null && imageName.trim().length() > 0) {
            File parentDir = MDPracticeDrivingTestActivity.getInstance().getCacheDir();
            File cacheFile = new File(parentDir, "questions");
            // Images are expected at questions/<name> under the cache directory. When the file is
            // missing, the view keeps its layout visibility and gets no image or click handler.
            File imagefile = new File(cacheFile, imageName);
            if (imagefile.exists()) {
                Drawable d = Drawable.createFromPath(imagefile.getAbsolutePath());
                questImageView.setVisibility(View.VISIBLE);
                questImageView.setImageDrawable(d);
                questImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =  new Intent(
                                                MDPracticeDrivingTestActivity
                                                        .getInstance(),
                                                        ImageDialog.class);
                                                intent.putExtra("imageName", question.getImg()
                                                        );
                                                MDPracticeDrivingTestActivity.getInstance()
                                                        .startActivity(intent);
                    }
                });
            }

        } else {
            questImageView.setVisibility(View.GONE);
        }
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
        MDPracticeDrivingTestActivity.getInstance().popScreen();
    }
}
