/*
 * Checks the rules that the user flows rest on: the random index draw with its saved rotation in
 * shared preferences, SAX parsing of the questions XML into categories and answers, the
 * ViewManager screen stack, and the pass mark in scoring. The draw and scoring tests go through a
 * launched activity. The parser and stack tests build their objects directly, and the stack test
 * calls nullifyViewManagerInstance before getInstance so it starts from an empty stack.
 */
package com.ralnoro.activity;

import static com.ralnoro.activity.Screens.finishTest;
import static com.ralnoro.activity.Screens.launch;
import static com.ralnoro.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.ralnoro.bean.Question;
import com.ralnoro.bean.QuestionsParser;
import com.ralnoro.utils.ViewManager;
import com.ralnoro.views.HomeScreenView;
import com.ralnoro.views.ResultView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void generateRandomPinDrawsDistinctIndicesAndKeepsTheLeftovers() throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// Without reserve: distinct indices over the whole range, and nothing is written.
		ArrayList<Integer> pins = activity.generateRandomPin(25, 24, false);
		assertEquals(25, new HashSet<Integer>(pins).size());
		assertTrue(pins.stream().allMatch(pin -> pin >= 0 && pin <= 24));
		assertNull(prefs.getStringSet("availableQuestionsTmp", null));

		// A saved set smaller than Length is taken first; the rest of the range, less the draw, is left over.
		prefs.edit().putStringSet("availableQuestions", new HashSet<String>(Arrays.asList("7", "9"))).commit();
		// Saved {7, 9} is smaller than 5, so both come first and 3 more are drawn from 0..9. The
		// 10 indices less the 5 drawn leave 5 leftovers, stored under the separate Tmp key.
		pins = activity.generateRandomPin(5, 9, true);
		assertEquals(new HashSet<Integer>(Arrays.asList(7, 9)), new HashSet<Integer>(pins.subList(0, 2)));
		Set<String> left = prefs.getStringSet("availableQuestionsTmp", null);
		assertEquals(5, left.size());
		for (int pin : pins) {
			assertFalse(left.contains(String.valueOf(pin)));
		}

		// A saved set as large as Length is all that is drawn from.
		prefs.edit().putStringSet("availableQuestions", new HashSet<String>(Arrays.asList("1", "3", "5"))).commit();
		// A saved set of exactly Length entries is returned as the whole draw, leaving nothing
		// over.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 3, 5)), new HashSet<Integer>(activity.generateRandomPin(3, 9, true)));
		assertTrue(prefs.getStringSet("availableQuestionsTmp", null).isEmpty());
	}

	@Test
	public void questionsParserGroupsByCategoryAndReadsTextsAndAnswers() throws Exception {
		// Three questions in categories a, b and a. The third has no img attribute, and its
		// correctAnswer is upper-case "TRUE".
		String xml = "<questions><title>T</title><description>D</description><notice>N</notice>"
				+ "<question category='a' page='1' type='text' img='' text='Q1'><answers>"
				+ "<answer correctAnswer='true' explanation='E'>A1</answer><answer>A2</answer></answers></question>"
				+ "<question category='b' page='2' type='image' img='i' text='Q2'><answers>"
				+ "<answer>B1</answer><answer>B2</answer><answer correctAnswer='true'>B3</answer></answers></question>"
				+ "<question category='a' page='3' type='text' text='Q3'><answers>"
				+ "<answer>C1</answer><answer correctAnswer='TRUE'>C2</answer></answers></question></questions>";
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		QuestionsParser parser = new QuestionsParser();
		// The parser is a SAX handler, so it is passed to parse and read back afterwards.
		spf.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes()), parser);

		assertEquals("T", parser.getTitle());
		assertEquals("D", parser.getDescr());
		assertEquals("N", parser.getNotice());
		// Questions are grouped by category, and within a category they keep document order, Q1
		// then Q3.
		assertEquals(2, parser.getAllQuest().size());
		ArrayList<Question> a = parser.getAllQuest().get("a");
		assertEquals("Q1", a.get(0).getText());
		assertEquals("Q3", a.get(1).getText());
		assertEquals("i", parser.getAllQuest().get("b").get(0).getImg());
		assertEquals("3", a.get(1).getPage());
		Question.Answers first = a.get(0).getAnswers().get(0);
		assertEquals("A1", first.getText());
		assertTrue(first.isCorrect());
		assertEquals("E", first.getExplanation());
		assertFalse(a.get(0).getAnswers().get(1).isCorrect());
		// An answer without an explanation attribute gets null, and one without correctAnswer is
		// not correct.
		assertNull(a.get(0).getAnswers().get(1).getExplanation());
		// Upper-case "TRUE" also counts as correct.
		assertTrue(a.get(1).getAnswers().get(1).isCorrect());
		assertTrue(parser.getAllQuest().get("b").get(0).getAnswers().get(2).isCorrect());
		// A freshly parsed question is unanswered.
		assertEquals(-1, a.get(0).getSelectedText());
	}

	@Test
	public void viewManagerStackPushesPopsAndReturnsHome() throws Exception {
		ViewManager.nullifyViewManagerInstance();
		ViewManager manager = ViewManager.getInstance();
		HomeScreenView home = new HomeScreenView();
		HomeScreenView one = new HomeScreenView();
		HomeScreenView two = new HomeScreenView();
		manager.setHomeView(home);
		// A push with true stacks the view on top, and one with false replaces the top view. So
		// [home, one] becomes [home, two], and the pop leaves home.
		manager.pushScreenStack(home, true);
		manager.pushScreenStack(one, true);
		manager.pushScreenStack(two, false);
		manager.popScreenStack();
		assertSame(home, manager.getCurrentView());

		manager.pushScreenStack(one, true);
		manager.pushScreenStack(one, true);
		manager.pushScreenStack(two, true);
		// After these three pushes, one of them repeating the top view, size() reports 2.
		assertEquals(2, manager.size());
		manager.popTillHomeView();
		assertSame(home, manager.getCurrentView());
		manager.popScreenStack();
		// Popping with only home left keeps home.
		assertSame(home, manager.getCurrentView());

		// With back disabled the home view is dropped: the pop stops at the bottom of the stack.
		manager.pushScreenStack(one, false);
		// The pop runs on a daemon thread with a five-second join, so a popTillHomeView that never
		// finds the home view fails the test instead of hanging it.
		Thread pop = new Thread(manager::popTillHomeView);
		pop.setDaemon(true);
		pop.start();
		pop.join(5000);
		assertFalse(pop.isAlive());
		// The stack ends with one, the view that replaced home.
		assertSame(one, manager.getCurrentView());
	}

	@Test
	public void scoringPassesAtTwentyAndCountsAnUnansweredQuestionWrong() throws Exception {
		// 20 correct of 25 is the lowest passing score, shown in green.
		MDPracticeDrivingTestActivity activity = finishTest(20);
		assertEquals("20 of 25", text(R.id.score_detail));
		assertEquals(activity.getColor(R.color.defaultGreen), ((ColorDrawable) activity.findViewById(R.id.bottom_box).getBackground()).getColor());

		// Clearing the first selection and pushing a new ResultView scores again: the unanswered
		// question counts wrong, giving 19 of 25, which fails in red.
		activity.getAnswers().get(0).setSelectedText(-1);
		activity.pushScreen(new ResultView());
		assertEquals("19 of 25", text(R.id.score_detail));
		assertEquals(activity.getColor(R.color.defaultRed), ((ColorDrawable) activity.findViewById(R.id.bottom_box).getBackground()).getColor());
	}
}
