/*
 * Drives the whole app under Robolectric through the Screens helpers, each test starting from
 * launch() and checking what the user sees and what gets stored. The tests cover the drawer, the
 * intro, the question screens, image enlargement, scoring with its saved percentage, sharing,
 * starting over, the high-score list with its clear confirmation, the back key, and how left-out
 * questions carry into the next test. click() idles the main looper after each tap, so assertions
 * read the screen after any posted work has run. The helpers find views through the activity's
 * static instance, so after a second launch() they act on the newest activity.
 */
package com.ralnoro.activity;

import static com.ralnoro.activity.Screens.answerAll;
import static com.ralnoro.activity.Screens.begin;
import static com.ralnoro.activity.Screens.click;
import static com.ralnoro.activity.Screens.finishTest;
import static com.ralnoro.activity.Screens.idle;
import static com.ralnoro.activity.Screens.launch;
import static com.ralnoro.activity.Screens.settle;
import static com.ralnoro.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoro.bean.Question;
import com.ralnoro.database.DBHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the user does after the start, each from the launch through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The drawer opens and closes by animation, so settle() draws frames before each isDrawerOpen
	 * check.
	 */
	@Test
	public void drawerOpensClosesAndOpensHighScores() throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_drawer);
		View panel = activity.findViewById(R.id.drawerView);
		click(R.id.hamburger);
		settle();
		assertTrue(drawer.isDrawerOpen(panel));
		click(R.id.x);
		settle();
		assertFalse(drawer.isDrawerOpen(panel));
		// The high-score screen is recognised by its clear button.
		click(R.id.highscores);
		assertNotNull(activity.findViewById(R.id.button_clear));
	}

	/**
	 * The first Begin draws the test and shows the intro. The second Begin opens the first
	 * question.
	 */
	@Test
	public void beginDrawsTwentyFiveGeneralQuestionsAndShowsTheIntro() throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		click(R.id.button_begin);
		ArrayList<Question> selected = activity.getSelectedQuestions();
		// Question does not override equals, so the HashSet counts distinct objects and shows that
		// no question was drawn twice.
		assertEquals(25, new HashSet<Question>(selected).size());
		for (Question question : selected) {
			assertEquals("general", question.getCategory());
		}
		assertEquals("Maryland Practice Driving Test", text(R.id.title));
		assertTrue(text(R.id.descr).startsWith("Twenty-five questions are drawn"));
		assertTrue(text(R.id.notice).startsWith("This practice test is not"));
		click(R.id.button_begin);
		assertEquals("Question 1 of 25", text(R.id.questNos));
	}

	/**
	 * getAnswers() holds the questions shown so far, including the current one. Right after
	 * begin() it has one entry, and each tap adds the next, so entry n is the question on screen.
	 */
	@Test
	public void eachQuestionShowsItsTextAnswersAndImageAndRecordsTheTap() throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		begin();
		for (int n = 0; n < 25; n++) {
			Question question = activity.getAnswers().get(n);
			assertEquals("Question " + (n + 1) + " of 25", text(R.id.questNos));
			assertEquals(question.getText(), text(R.id.questText));
			// Only the second answer's text is compared because the loop taps ans2 on every
			// question, which relies on each question having at least two answers.
			assertEquals(question.getAnswers().get(1).getText(), text(R.id.ans2));
			assertEquals(question.getAnswers().size() > 2 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.ans3).getVisibility());
			// The image view has a drawable exactly when the question names an image.
			assertEquals(question.getImg() != null, ((ImageView) activity.findViewById(R.id.questImage)).getDrawable() != null);
			click(R.id.ans2);
			// The stored selection is the zero-based position of the tapped button, so ans2 gives
			// 1.
			assertEquals(1, question.getSelectedText());
		}
		// After the 25th tap the results screen replaces the questions, with one row per question.
		assertEquals(25, ((LinearLayout) activity.findViewById(R.id.scrollView1)).getChildCount());
	}

	@Test
	public void tappingTheImageEnlargesItAndCancelClosesIt() throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		begin();
		// Answers with ans1 until a question with an image is on screen. This relies on at least
		// one of the 25 drawn questions having an image.
		for (int n = 0; activity.getAnswers().get(n).getImg() == null; n++) {
			click(R.id.ans1);
		}
		click(R.id.questImage);
		// The tap starts ImageDialog by intent, so the test builds that activity itself from the
		// recorded intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageDialog.class.getName(), intent.getComponent().getClassName());
		ImageDialog dialog = Robolectric.buildActivity(ImageDialog.class, intent).setup().get();
		assertNotNull(((ImageView) dialog.findViewById(R.id.enlarge_image)).getDrawable());
		dialog.findViewById(R.id.dialog_cancel_button).performClick();
		assertTrue(dialog.isFinishing());

		// A blank name, or one outside the questions cache, shows no image.
		Files.copy(new File(activity.getCacheDir(), "questions/stop_sign").toPath(),
				new File(activity.getCacheDir(), "outside").toPath());
		// Each pass reuses the first intent with only imageName replaced. A copy of stop_sign sits
		// just outside the questions cache, so a null drawable for "../outside" shows the name was
		// refused, not that the file was missing.
		for (String name : new String[] { " ", "../outside" }) {
			dialog = Robolectric.buildActivity(ImageDialog.class, new Intent(intent).putExtra("imageName", name)).setup().get();
			assertNull(((ImageView) dialog.findViewById(R.id.enlarge_image)).getDrawable());
		}
	}

	@Test
	public void resultsMarkEachAnswerAndStoreThePercentage() throws Exception {
		// 19 correct of 25 gives 76%, below the pass mark, so the bottom box is red.
		MDPracticeDrivingTestActivity activity = finishTest(19);
		assertEquals("19 of 25", text(R.id.score_detail));
		assertEquals("76%", text(R.id.score_percentage));
		assertEquals(activity.getColor(R.color.defaultRed), ((ColorDrawable) activity.findViewById(R.id.bottom_box).getBackground()).getColor());
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.scrollView1);
		// For each answer, the expected mark is check_right on the correct answer, check_wrong on
		// a wrongly picked one, and 0 (no image checked) on the rest.
		int[] marks = { R.id.symbol_img1, R.id.symbol_img2, R.id.symbol_img3 };
		for (int n = 0; n < 25; n++) {
			View row = rows.getChildAt(n);
			Question question = activity.getAnswers().get(n);
			assertEquals("Question " + (n + 1), ((TextView) row.findViewById(R.id.questNo)).getText().toString());
			String explanation = null;
			for (int i = 0; i < question.getAnswers().size(); i++) {
				Question.Answers answer = question.getAnswers().get(i);
				// explanation keeps the last non-null explanation among the answers, already
				// prefixed with ", ", so a wrong row reads "Incorrect" followed by it, or plain
				// "Incorrect" when no answer has one.
				explanation = answer.getExplanation() != null ? ", " + answer.getExplanation() : explanation;
				int mark = answer.isCorrect() ? R.drawable.check_right : i == question.getSelectedText() ? R.drawable.check_wrong : 0;
				ImageView image = (ImageView) row.findViewById(marks[i]);
				assertEquals(mark, mark == 0 ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId());
			}
			String remark = ((TextView) row.findViewById(R.id.remarkText)).getText().toString();
			// Rows 0 to 18 are correct because answerAll answered the first 19 questions
			// correctly.
			assertEquals(n < 19 ? "Correct" : "Incorrect" + (explanation == null ? "" : explanation), remark);
		}
		// Exactly one score row is stored, holding 76 in column 1.
		Cursor scores = DBHandler.getDataStorageHandle(activity).getData();
		assertTrue(scores.moveToFirst());
		assertEquals(76, scores.getInt(1));
		assertEquals(1, scores.getCount());
	}

	@Test
	public void shareOpensAChooserOrToastsWhenNoAppCanShare() throws Exception {
		// A second start in the same process: the results belong to the activity now showing.
		finishTest(0);
		// All 25 correct gives 100%, which the share text carries.
		MDPracticeDrivingTestActivity activity = finishTest(25);
		click(R.id.button_share);
		// Share starts a chooser that wraps the send intent, so the text is read from the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I scored 100% on the Maryland practice driving test.", send.getStringExtra(Intent.EXTRA_TEXT));

		// With activity checking on, Robolectric throws ActivityNotFoundException for an intent
		// that nothing resolves, as on a device with no sharing app. The test expects a toast
		// instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.button_share);
		assertEquals("No app can share the score.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startOverGoesHomeAndTheNextTestBeginsClean() throws Exception {
		MDPracticeDrivingTestActivity activity = finishTest(25);
		// Start over shows home again, which is recognised by the visible hamburger.
		click(R.id.button_start_over);
		assertTrue(activity.findViewById(R.id.hamburger).isShown());
		begin();
		assertEquals(25, activity.getSelectedQuestions().size());
		// The new test holds only its first question, so nothing from the finished test's 25 is
		// carried over.
		assertEquals(1, activity.getAnswers().size());
		assertEquals("Question 1 of 25", text(R.id.questNos));
	}

	@Test
	public void highScoresListScoresWithDatesAndClearAsksFirst() throws Exception {
		// 20 correct of 25 is stored as 80%.
		MDPracticeDrivingTestActivity activity = finishTest(20);
		click(R.id.button_start_over);
		click(R.id.hamburger);
		click(R.id.highscores);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		// The row is bound through the adapter directly, which writes the score with "%" and a
		// date formatted from added_on.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("80%", ((TextView) row.findViewById(R.id.score)).getText().toString());
		// Only the year is checked, because the date format depends on the default locale.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertTrue(((TextView) row.findViewById(R.id.added_on)).getText().toString().contains(year));

		click(R.id.button_clear);
		// Cancelling the confirmation leaves the scores in place. Only the positive button clears
		// them, and idle() lets the list catch up before the count is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, list.getCount());
		click(R.id.button_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getCount());
		// Back from the high scores returns home.
		click(R.id.button_back);
		assertTrue(activity.findViewById(R.id.hamburger).isShown());
	}

	@Test
	public void backKeyReturnsHome() throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		begin();
		click(R.id.ans1);
		// A full down-and-up pair is sent, as a real key press delivers it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(activity.findViewById(R.id.hamburger).isShown());
		// Back during a test shows home and leaves the activity open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void questionsLeftOutOfAFinishedTestComeFirstInTheNext() throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		begin();
		// General has 30 questions and 25 are drawn, so 5 are left out of this test.
		Set<Question> leftOut = new HashSet<Question>(activity.getQuestions().get("general"));
		leftOut.removeAll(activity.getSelectedQuestions());
		assertEquals(5, leftOut.size());
		answerAll(25);
		click(R.id.button_start_over);
		click(R.id.button_begin);
		// Once this test is finished, the next draw puts those 5 first, in any order.
		assertEquals(leftOut, new HashSet<Question>(activity.getSelectedQuestions().subList(0, 5)));
	}
}
