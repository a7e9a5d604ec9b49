package com.ralnoro.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnoro.bean.Question;
import com.ralnoro.database.DBHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does: starts it from the manifest, taps views, reads their text. */
class Screens {

	static final int[] ANSWER_BUTTONS = { R.id.ans1, R.id.ans2, R.id.ans3 };

	/**
	 * Starts the activity as a new process would and waits until the questions have loaded and the
	 * "please wait" dialog is gone. Robolectric keeps statics across tests, so the process-wide
	 * database handle is reset as a fresh process has it.
	 */
	static MDPracticeDrivingTestActivity launch() throws Exception {
		setStatic(DBHandler.class, "sStorage", null);
		MDPracticeDrivingTestActivity activity = Robolectric.buildActivity(MDPracticeDrivingTestActivity.class).setup().get();
		Dialog wait = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 3000 && wait.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse(wait.isShowing());
		return activity;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws a second of frames, as the screen would, so that animations such as the drawer's run. */
	static void settle() {
		View decor = MDPracticeDrivingTestActivity.getInstance().getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	static void click(int id) {
		MDPracticeDrivingTestActivity.getInstance().findViewById(id).performClick();
		idle();
	}

	static String text(int id) {
		return ((TextView) MDPracticeDrivingTestActivity.getInstance().findViewById(id)).getText().toString();
	}

	/** Home's Begin, then the intro's Begin: the first question shows. */
	static void begin() {
		click(R.id.button_begin);
		click(R.id.button_begin);
	}

	/** Launches, begins and answers a whole test, so that the results show. */
	static MDPracticeDrivingTestActivity finishTest(int correctCount) throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		begin();
		answerAll(correctCount);
		return activity;
	}

	/** Answers the 25 questions, the first correctCount of them correctly, the rest wrongly. */
	static void answerAll(int correctCount) {
		MDPracticeDrivingTestActivity activity = MDPracticeDrivingTestActivity.getInstance();
		for (int n = 0; n < 25; n++) {
			ArrayList<Question.Answers> answers = activity.getAnswers().get(n).getAnswers();
			int pick = 0;
			while (answers.get(pick).isCorrect() != n < correctCount) {
				pick++;
			}
			click(ANSWER_BUTTONS[pick]);
		}
	}
}
