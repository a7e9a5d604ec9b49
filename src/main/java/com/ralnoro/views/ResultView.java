/*
 * Builds the end-of-test results screen, showing each selected question as a row that marks the
 * correct option and the user's choice. Alongside the rows it counts correct answers and builds an
 * HTML summary. InitView drives the whole pass. It renders every row through getView, which
 * increments the correct count and appends to the shared html buffer. Only after that loop does it
 * compute the percentage, fill the score texts, color the bottom box and store the percentage
 * through DBHandler. The share button reuses the count from that pass, and start over returns to
 * the home view.
 */
package com.ralnoro.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoro.activity.App;
import com.ralnoro.activity.MDPracticeDrivingTestActivity;
import com.ralnoro.activity.R;
import com.ralnoro.bean.Question;
import com.ralnoro.database.DBHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class ResultView extends ViewController implements View.OnClickListener{
    /**
     * Screen host taken once at construction; used to inflate layouts, read the test's questions
     * and answers, and navigate.
     */
    MDPracticeDrivingTestActivity activity = MDPracticeDrivingTestActivity.getInstance();
	/**
	 * Count of questions answered correctly; only getView increments it, so it is complete only
	 * after InitView has rendered every row, and nothing in this class resets it.
	 */
	private int mCorrectAns =0 ;
	/**
	 * HTML summary filled by getView one question at a time, then wrapped with a header and
	 * closing tags at the end of InitView.
	 */
	private StringBuffer html = new StringBuffer();

	public ResultView() {
		super();
		mi_resID = R.layout.result_view;
	}

	@Override
	public void onClick(View v) {
		// Start over unwinds the screen stack to the home view; share opens the system chooser.
		if (v.getId()==R.id.button_start_over) {
			activity.popTillHomeView();
		}else if(v.getId()==R.id.button_share){
			showDialog();
		}
	}

	private void showDialog(){
		
		ArrayList<Question> mQuestList = activity.getSelectedQuestions();
	    // Integer division truncates, so 2 correct of 3 gives 200/3 = 66; this relies on
	    // mCorrectAns already having been counted by InitView.
	    int percent = 	(mCorrectAns*100)/mQuestList.size();
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, 
				MessageFormat.format(App.getStr(R.string.score_message_text),percent));
		// The chooser lets the user pick a sharing app; if no activity can handle the intent, a
		// short toast is shown instead.
		try {
			activity.startActivity(Intent.createChooser(shareIntent,App.getStr(R.string.share_dialog_name_text)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, App.getStr(R.string.share_no_clients_text), Toast.LENGTH_SHORT).show();
		}
	}	

	@Override
	public void InitView() {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    	SharedPreferences.Editor editor = preferences.edit();
        // Copies the string set stored under availableQuestionsTmp into availableQuestions now
        // that the test is finished; if the temporary key is absent, null is written, which
        // removes the key.
        editor.putStringSet("availableQuestions", preferences.getStringSet("availableQuestionsTmp",null));

        // apply saves in the background without blocking the UI thread.
        editor.apply();
	    
		
        mMainView = activity.getLayoutInflater().inflate(mi_resID, null);
        // Container that receives one result row per question.
        LinearLayout mainLL = (LinearLayout)findViewById(R.id.scrollView1);	

        findViewById(R.id.button_start_over).setOnClickListener(this);
        findViewById(R.id.button_share).setOnClickListener(this);
        
		ArrayList<Question> mQuestList = activity.getSelectedQuestions();

        // Each getView call returns a row and also updates mCorrectAns and html, so both totals
        // are complete only when this loop ends.
        for(int i=0;i<mQuestList.size();i++){
			LayoutInflater mi = activity.getLayoutInflater();
			// The row position i doubles as the key into the answers table.
			mainLL.addView(getView(i, null, mi, activity.getAnswers()));
	      }
        
	    // This must follow the loop because the count is final only then; for example, 17 of 20
	    // gives 1700/20 = 85.
	    int percent = 	(mCorrectAns*100)/mQuestList.size();
	    
	    String score = App.format(R.string.result_correct_aswers, mCorrectAns,mQuestList.size());
	    
	    String perc = App.format(R.string.result_correct_aswers_perc, percent);
	    
	    // Header for the HTML summary; the per-question entries already in html are placed after
	    // it further down.
	    String txt = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body Content-Type=\"text/html\" />"
	    + "<b>"+ App.getStr(R.string.result_text) + "</b>"
	    + "<br/>"
	    + score +" - "+perc+"<br/>";
	    
	    ((TextView) findViewById(R.id.score_detail)).setText(score);
		((TextView) findViewById(R.id.score_percentage)).setText(perc);

		// Compares the raw count, not the percentage: 19 correct shows red, and 20 or more shows
		// green whatever the question total.
		if (mCorrectAns<20){
			findViewById(R.id.bottom_box).setBackgroundColor(ContextCompat.getColor(activity, R.color.defaultRed));
		}else{
			findViewById(R.id.bottom_box).setBackgroundColor(ContextCompat.getColor(activity, R.color.defaultGreen));

		}
		// Stores this run's percentage as a score entry.
		DBHandler.getDataStorageHandle(activity).insert(percent);
		  // Puts the header before the per-question HTML and closes the document.
		  html = new StringBuffer(txt + html.toString()+"</body></html>");
		  
        restoreView();

	}

	/**
	 * Reattaches the already built view without rebuilding it.
	 */
	@Override
	public void restoreView() {
		MDPracticeDrivingTestActivity.getInstance().setContentView(mMainView);		
	}

	@Override
	public void goToPreviousScreen() {
		MDPracticeDrivingTestActivity.getInstance().popScreen();
	}

	@Override
	public boolean CreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean HandleOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Builds one result row for question pos and, as side effects, appends its HTML entry and
	 * increments mCorrectAns when the chosen option matches the correct one; it handles two
	 * options, or three when present.
	 */
	public View getView(int pos, View inView, LayoutInflater mi,Hashtable<Integer, Question> answers) {
		// Explanation added after an incorrect verdict; each option with a non-null explanation
		// overwrites it, so the last such option wins.
		String expl=null;
		View v = mi.inflate(R.layout.result_list, null);
		TextView t1 = (TextView) v.findViewById(R.id.questNo);
		Question q = answers.get(pos);
		
	    html.append("<br/>");
		html.append("<b>"+App.getStr(R.string.result_question_number)+(pos+1)+": </b>");
		html.append("<br/>");
		html.append(App.format(R.string.category_page_text, q.getCategory(),q.getPage()));
		html.append("<br/>");
    	html.append("<br/>");
		html.append(q.getText());
		html.append("<br/>");
		
		String qtxt = App.format(R.string.result_question_category_page,(pos+1));
		t1.setText(qtxt);
		TextView t2 = (TextView) v.findViewById(R.id.questTxt);
		t2.setText(q.getText());

		// Index of the correct option; it stays -1 until a correct option is seen, and a later
		// correct option overwrites an earlier one.
		int correctAns = -1;
		int selectedAns = q.getSelectedText();
		//-1 for not attempt, 0 for option1, 1 for option2 ..........
		
		Question.Answers ansObj = q.getAnswers().get(0);
		
		if(ansObj.getExplanation()!=null)expl = ansObj.getExplanation();
		
		// The correct option gets the check icon and green HTML, the user's wrong pick is red in
		// the HTML, and other options stay plain.
		if(ansObj.isCorrect()){
			((ImageView)v.findViewById(R.id.symbol_img1)).setImageDrawable(mMainView.getResources().getDrawable(R.drawable.check_right));
			correctAns = 0;
		}
		if(ansObj.isCorrect()){
			html.append("&rarr;<font color='green'>"+ansObj.getText()+"</font><br>");
		}else if (!ansObj.isCorrect() && (selectedAns==0)) {
			html.append("&rarr;<font color='red'>"+ansObj.getText()+"</font><br>");
		}else {
			html.append("&rarr;"+ansObj.getText()+"<br>");
		}
		t2 = (TextView) v.findViewById(R.id.ansTxt1);
		t2.setText(ansObj.getText());

		
		ansObj = q.getAnswers().get(1);
		if(ansObj.getExplanation()!=null)expl = ansObj.getExplanation();
		if(ansObj.isCorrect()){
			((ImageView)v.findViewById(R.id.symbol_img2)).setImageDrawable(mMainView.getResources().getDrawable(R.drawable.check_right));
			correctAns = 1;
		}
		
		if(ansObj.isCorrect()){
			html.append("&rarr;<font color='green'>"+ansObj.getText()+"</font><br>");
		}else if (!ansObj.isCorrect() && (selectedAns==1)) {
			html.append("&rarr;<font color='red'>"+ansObj.getText()+"</font><br>");
		}else {
			html.append("&rarr;"+ansObj.getText()+"<br>");
		}
		
		t2 = (TextView) v.findViewById(R.id.ansTxt2);
		t2.setText(ansObj.getText());
		
		// The third option is handled only when it exists; with two options, the third row's
		// widgets keep their layout defaults.
		if(q.getAnswers().size()>2){
			ansObj = q.getAnswers().get(2);
			if(ansObj.getExplanation()!=null)expl = ansObj.getExplanation();
			if(ansObj.isCorrect()){
				((ImageView)v.findViewById(R.id.symbol_img3)).setImageDrawable(mMainView.getResources().getDrawable(R.drawable.check_right));
				correctAns = 2;
			}
			
			if(ansObj.isCorrect()){
				html.append("&rarr;<font color='green'>"+ansObj.getText()+"</font><br>");
			}else if (!ansObj.isCorrect() && (selectedAns==2)) {
				html.append("&rarr;<font color='red'>"+ansObj.getText()+"</font><br>");
			}else {
				html.append("&rarr;"+ansObj.getText()+"<br>");
			}
			
			t2 = (TextView) v.findViewById(R.id.ansTxt3);
			t2.setText(ansObj.getText());
		}
		
		t1 = (TextView) v.findViewById(R.id.remarkText);
		String youAns = App.getStr(R.string.result_your_answer);
		// An unanswered question (-1) never equals a found correct index, so it counts as
		// incorrect and no option gets the cross icon. Example: correct index 1 and selected 0
		// give an incorrect verdict, with the cross on the first option.
		if(selectedAns!=correctAns){
			t1.setTextColor(Color.RED);
			String res = App.getStr(R.string.result_incorrect);
			if(expl !=null) res += ", " +expl;
			html.append(youAns+": <font color='red'>"+res+"</font>");
			t1.setText(res);
			if(selectedAns==0){
				((ImageView)v.findViewById(R.id.symbol_img1)).setImageDrawable(mMainView.getResources().getDrawable(R.drawable.check_wrong));
			}else if(selectedAns==1){
				((ImageView)v.findViewById(R.id.symbol_img2)).setImageDrawable(mMainView.getResources().getDrawable(R.drawable.check_wrong));
			}else if(selectedAns==2){
				((ImageView)v.findViewById(R.id.symbol_img3)).setImageDrawable(mMainView.getResources().getDrawable(R.drawable.check_wrong));
			}
		}else{
			mCorrectAns++;
			String res = App.getStr(R.string.result_correct);
			html.append(youAns+": <font color='green'> "+res+" </font>");
			t1.setTextColor(Color.GREEN);
			t1.setText(res);
		}
		html.append("<br/>");
		return v;
	}
	
}
