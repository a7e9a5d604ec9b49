/*
 * Hosts the driving-test app. On creation it loads the question XML on a background thread, behind
 * a non-cancelable spinner, and keeps the parsed questions, title, description and notice in
 * fields. The XML and its images are cached under the "questions" folder of the cache directory;
 * they are refreshed by an ETag-conditional HTTP request and backed by bundled resources when a
 * download fails. Screens are ViewController objects on a stack held by ViewManager: push, pop and
 * back handling notify the outgoing screen, then restore or initialise the new top one, and menu
 * events go to the current screen. Other code reaches this activity through the static getInstance
 * and draws 25 general-category questions, rotating indices through shared preferences.
 */
package com.ralnoro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.ralnoro.bean.Question;
import com.ralnoro.bean.QuestionsParser;
import com.ralnoro.utils.ViewManager;
import com.ralnoro.views.HomeScreenView;
import com.ralnoro.views.ViewController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MDPracticeDrivingTestActivity extends Activity {
	public static final String TAG = MDPracticeDrivingTestActivity.class.getSimpleName();
	
	public static final int ITEM_HEIGHT             = 55;
	public static final int GALLERY_ITEM_HEIGHT     = 60;
	public static int mCurrentItemID                = -1;

	/**
	 * Set in onCreate and read through getInstance by ImageDialog and addGeneral; it is null until
	 * the first onCreate.
	 */
	private static MDPracticeDrivingTestActivity _activityInstance;
	private ViewManager mViewManager;
	private ArrayList<Integer> intList;

	private Hashtable<String, ArrayList<Question>> questions;
	private String title;
	private String descr;
	private String notice;

	private Hashtable<Integer, Question> answers = new Hashtable<Integer, Question>();
	private ArrayList<Question> selectedQuestions = new ArrayList<Question>(25);

	private ProgressDialog mDataPostProgressDialog = null;

	public static MDPracticeDrivingTestActivity getInstance() {
		return _activityInstance;
	}

	public Hashtable<String, ArrayList<Question>> getQuestions() {
		return questions;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_activityInstance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ViewManager.nullifyViewManagerInstance();
		mViewManager = ViewManager.getInstance();

		// No orientation changes allowed
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Parsing runs off the UI thread because parseXML does network and file I/O. The callback
		// stores the results from that worker thread, and only the dialog dismissal is posted to
		// the UI thread.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				parseXML(new DownloadCallback() {
					@Override
					public void onSuccess(final Hashtable<String, ArrayList<Question>> questions, String title,
										  String descr, String notice) {
						MDPracticeDrivingTestActivity.this.questions = questions;
						MDPracticeDrivingTestActivity.this.title = title;
						MDPracticeDrivingTestActivity.this.descr = descr;
						MDPracticeDrivingTestActivity.this.notice = notice;

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDataPostProgressDialog.dismiss();
							}
						});
					}
				});
			}
		});

		// The dialog is created after the task is queued. The dismiss runnable is posted to the UI
		// thread, which is still busy in onCreate until here, so it runs only after the dialog
		// exists.
		mDataPostProgressDialog = new ProgressDialog(this);
		mDataPostProgressDialog.setMessage(getString(R.string.please_wait));
		mDataPostProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDataPostProgressDialog.setCancelable(false);
		mDataPostProgressDialog.show();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// A null current view means an empty stack, so a home screen is registered and pushed.
		// Otherwise the existing top screen is pushed again and thereby restored or initialised.
		if (mViewManager.getCurrentView() == null) {
			HomeScreenView homeScreen = new HomeScreenView();
			mViewManager.setHomeView(homeScreen);
			pushScreen(homeScreen);
		} else {
			pushScreen(mViewManager.getCurrentView());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		closeOptionsMenu();
		closeContextMenu();
	}

	@Override
	public void onBackPressed() {
		// Back goes to the home screen instead of calling super, so this method never finishes the
		// activity.
		ViewController currentScreen = getCurrentScreen();
		if (currentScreen != null) {
			popTillHomeView();
		}
	}

	public void finishActivity() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt by the current screen each time it opens; returning
        // false when there is no screen keeps the menu hidden.
        menu.clear();
        boolean toReturn = false;

        ViewController currentScreen = getCurrentScreen();
        if (currentScreen != null) {
            toReturn = currentScreen.CreateOptionsMenu(menu);
        }

        return toReturn;
    }

    /**
	 * Delegate the MenuItem selection event to the View Controller's
	 * HandleOptionsItemSelected() method.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;

		ViewController currentScreen = getCurrentScreen();
		if (currentScreen != null) {
			toReturn = currentScreen.HandleOptionsItemSelected(item);
		}

		return toReturn;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ViewController currentScreen = getCurrentScreen();
		if (currentScreen != null) {
			currentScreen.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean toReturn = false;

		ViewController currentScreen = getCurrentScreen();
		if (currentScreen != null) {
			toReturn = currentScreen.onContextItemSelected(item);
		}

		return toReturn;
	}

	public void hideVirtualKB(View virtualEditor) {
		InputMethodManager inputKeyBoardManager = (InputMethodManager) getApplication()
				.getSystemService(INPUT_METHOD_SERVICE);
		// A view without a window token is not attached to a window, so the call returns without
		// touching the keyboard.
		if (inputKeyBoardManager == null || virtualEditor == null || virtualEditor.getWindowToken() == null) {
			return;
		} else {
			inputKeyBoardManager.hideSoftInputFromWindow(virtualEditor.getWindowToken(), 0);
		}
	}

	public void showVirtualKB(View virtualEditor) {
		InputMethodManager inputKeyBoardManager = (InputMethodManager) getApplication()
				.getSystemService(INPUT_METHOD_SERVICE);
		if (inputKeyBoardManager == null || virtualEditor == null || virtualEditor.getWindowToken() == null) {
			return;
		} else {
			inputKeyBoardManager.toggleSoftInputFromWindow(virtualEditor.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public void pushScreen(ViewController screen) {
		pushScreen(screen, true);
	}

	public void pushScreen(ViewController screen, boolean notifyCurrentView) {
		// The outgoing screen is told before the stack changes, while it is still current. A
		// restorable screen keeps its earlier state; other screens are built fresh by InitView.
		if (mViewManager.getCurrentView() != null) {
			notifyViewIsChanging();
		}
		mViewManager.pushScreenStack(screen, notifyCurrentView);
		if (screen.CanRestoreView()) {
			screen.restoreView();
		} else {
			screen.InitView();
		}
	}

	public void popScreen() {
		popScreen(true);
	}

    /**
	 * Pops the top View Controller off the stack. When bReInitializeCurrentView
	 * is set, the new top View Controller is restored if it can be, otherwise
	 * initialized.
	 */
	public void popScreen(boolean bReInitializeCurrentView) {
		// Notifying first lets the leaving screen react while getCurrentScreen still returns it.
		notifyViewIsChanging();
		mViewManager.popScreenStack();
		if (bReInitializeCurrentView) {
			ViewController screen = mViewManager.getCurrentView();
			if (screen.CanRestoreView()) {
				screen.restoreView();
			} else {
				screen.InitView();
			}
		}
	}

	private ViewController getCurrentScreen() {
		return mViewManager.getCurrentView();
	}

	private void notifyViewIsChanging() {
		ViewController currentView = getCurrentScreen();
		if (currentView != null) {
			currentView.ViewIsChanging();
		}
	}

	/**
	 * Drops the shared ViewManager as well as finishing, which finishActivity does not do.
	 */
	public void goToBackground() {
		ViewManager.nullifyViewManagerInstance();
		finish();
	}

	public int getViewItemHeight() {
		return getHeightInDP(ITEM_HEIGHT);
	}

	public int getGalleryItemHeight() {
		return getHeightInDP(GALLERY_ITEM_HEIGHT);
	}

	/**
	 * Converts a dp value to pixels, rounding half up. At density 1.5, 55 gives 82.5 + 0.5 = 83
	 * pixels; at density 2, 110.5 truncates to 110.
	 */
	public int getHeightInDP(int height) {
		final float scale = getResources().getDisplayMetrics().density;
		int heightInPixels = (int) (height * scale + 0.5f);
		return heightInPixels;
	}

	public void popTillHomeView() {
		notifyViewIsChanging();
		mViewManager.popTillHomeView();
		ViewController screen = mViewManager.getCurrentView();
		if (screen.CanRestoreView()) {
			screen.restoreView();
		} else {
			screen.InitView();
		}
	}

	private interface DownloadCallback {
		void onSuccess(Hashtable<String, ArrayList<Question>> questions, String title, String descr,
					   String notice);
	}

	/**
	 * Runs on the worker thread started in onCreate and reports through the callback: with the
	 * parsed data, or with four nulls when a step outside the inner catches throws.
	 */
	private void parseXML(DownloadCallback callback) {
		InputStream is = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			QuestionsParser parser = new QuestionsParser();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			File cache = getCacheDir();
			File questionsDir = new File(cache, "questions");

			// A missing folder means any saved ETag has no cached file behind it, so the ETag is
			// dropped and the next request fetches the full document.
			if (!questionsDir.exists()) {
				questionsDir.mkdir();
				editor.remove("ETag");
				editor.commit();
			}

			File questionsXml = new File(questionsDir, "questions.xml");
			try {
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(getString(R.string.questions_url)).openConnection();
				String oldETag = prefs.getString("ETag", null);

				// With a saved ETag the server may answer 304 Not Modified; then nothing is copied
				// and the cached questions.xml is parsed.
				if (oldETag != null) {
					urlConnection.addRequestProperty("If-None-Match", oldETag);
				}

				urlConnection.connect();

				String newETag = urlConnection.getHeaderField("ETag");

				// A 200 replaces the whole folder, so images cached for the old document are
				// removed and fetched again below. Both rotation sets are cleared because they
				// hold indices into the old question list.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					delete(questionsDir);
					questionsDir.mkdir();
					copyFile(urlConnection.getInputStream(), new FileOutputStream(questionsXml));
					editor.remove("availableQuestions");
					editor.remove("availableQuestionsTmp");
				}

				// The ETag is stored only once the document is saved, so a cut-off download is
				// fetched again. This commit also writes the rotation reset above.
				editor.putString("ETag", newETag);
				editor.commit();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			// When neither the cache nor the download supplied the document, the bundled raw
			// resource is copied in so the parser has a file to read.
			if (!questionsXml.exists()) {
				copyFile(getResources().openRawResource(R.raw.questions_ar), new FileOutputStream(questionsXml));
			}

			is = new FileInputStream(questionsXml);
			sp.parse(is, parser);
			Hashtable<String, ArrayList<Question>> allQuest = parser.getAllQuest();
			for (ArrayList<Question> questionsList : allQuest.values()) {
				for (Question question : questionsList) {
					if (question.getImg() != null && question.getImg().trim().length() > 0) {
						File image = new File(questionsDir, question.getImg());
						// An image name that resolves outside the folder is skipped. If canonical
						// resolution throws, the IOException reaches the outer catch and the whole
						// load reports nulls.
						if (!isInsideDir(questionsDir, image)) {
							Log.w(TAG, "Skipping image outside questions directory: " + question.getImg());
							continue;
						}
						// Only missing images are downloaded, from the base URL resource plus the
						// image name. Existing images are kept until a 200 on the XML clears the
						// folder.
						if (!image.exists()) {
							try {
								HttpURLConnection urlConnection = (HttpURLConnection) new URL(
										getString(R.string.questions_url_base) + question.getImg()).openConnection();

								urlConnection.connect();
								if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
									copyFile(urlConnection.getInputStream(), new FileOutputStream(image));
								}
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								// A partly written image is dropped, so the bundled one stands in.
								image.delete();
							}

							// If the download failed or did not return 200, the drawable whose
							// resource name equals the image name is copied in instead.
							if (!image.exists()) {
								int resourceId = getResources().getIdentifier(question.getImg(), "drawable", this.getPackageName());
								copyFile(getResources().openRawResource(resourceId), new FileOutputStream(image));
							}
						}
					}
				}
			}

			callback.onSuccess(parser.getAllQuest(), parser.getTitle(), parser.getDescr(), parser.getNotice());

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			// Null questions are what addGeneral checks before showing its error dialog.
			callback.onSuccess(null, null, null, null);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Recursive delete of directory, including that directory
	 */
	void delete(File file) throws IOException {
		// Children are deleted first because File.delete fails on a non-empty directory. Any
		// failed delete throws, and parseXML's outer catch turns that into a null result.
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				delete(child);
			}
		}

		if (!file.delete()) {
			throw new FileNotFoundException("Failed to delete file: " + file);
		}
	}

	/**
	 * Copies an InputStream into an OutputStream and closes both.
	 */
	void copyFile(InputStream in, OutputStream out) throws IOException {
		// Buffer the input and copy it in 1 KB chunks.
		InputStream bis = new BufferedInputStream(in, 8192);

		int i;
		byte[] b = new byte[1024];

		try {
			while ((i = bis.read(b)) != -1) {
				out.write(b, 0, i);
			}
			out.flush();
		} finally {
			// Closing in finally releases both streams even when a read or write fails.
			out.close();
			bis.close();
		}
	}

	public ArrayList<Integer> getIntList() {
		return intList;
	}

	public void setIntList(ArrayList<Integer> intList) {
		this.intList = intList;
		// Each call draws another 25 general questions into selectedQuestions, appending to
		// whatever it already holds.
		updateQuestArr();
	}

	private void updateQuestArr() {
		addGeneral();
	}

	private void addGeneral() {
		// Null questions means parseXML reported failure or has not yet finished; an error dialog
		// is shown and nothing is drawn.
		if (questions == null) {
			MDPracticeDrivingTestActivity activityInstance = MDPracticeDrivingTestActivity.getInstance();
			AlertDialog alertDialog = new AlertDialog.Builder(activityInstance).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle("Error");
			alertDialog.setMessage("Could not fetch driver test questions.");
			alertDialog.show();
			return;
		}
		ArrayList<Question> generalQuestions = questions.get(getString(R.string.category_general));

		// Max is size - 1 because generateRandomPin picks indices in [0, Max] inclusive; with 100
		// general questions that is 0 to 99.
		ArrayList<Integer> pinList = generateRandomPin(25, generalQuestions.size() - 1, true);
		for (int i = 0; i < pinList.size(); i++) {
			Question question = generalQuestions.get(pinList.get(i));
			selectedQuestions.add(question);

		}
	}

	public ArrayList<Question> getSelectedQuestions() {
		return selectedQuestions;
	}

	// Picks Length distinct random indices in [0, Max]; when reserve is set, the
	// saved "availableQuestions" set is taken into account and the remaining
	// indices are stored in "availableQuestionsTmp".
	public ArrayList<Integer> generateRandomPin(int Length, int Max, boolean reserve) {
		Random rand = new Random(System.currentTimeMillis());
		ArrayList<Integer> pinList = new ArrayList<Integer>(Length);
		Set<String> availableQuestions = new HashSet<String>(Max);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Set<String> availableQuestionsSet = prefs.getStringSet("availableQuestions", null);

		// With Length 25 and Max 99, no saved set means the pool holds all 100 ids. A saved set of
		// 10 (fewer than 25) seeds pinList with those 10 and removes them from the pool, so 15
		// more are drawn from the other 90. A saved set of 75 becomes the pool itself, and 25 of
		// it are drawn.
		if (!reserve || (availableQuestionsSet == null || availableQuestionsSet.size() < Length)) {
			for (int i = 0; i <= Max; i++) {
				availableQuestions.add(String.valueOf(i));
			}
			if (reserve && availableQuestionsSet != null) {
				for (String availableQuestionId : availableQuestionsSet) {
					availableQuestions.remove(availableQuestionId);
					pinList.add(Integer.valueOf(availableQuestionId));
				}
			}
		} else {
			availableQuestions.addAll(availableQuestionsSet);
		}

		// A draw that hits a used id or one outside the pool is retried, because i-- undoes the
		// step. The remaining picks, Length - pinList.size(), must not exceed the ids left in the
		// pool.
		for (int i = pinList.size(); i < Length; i++) {
			int num = createRandomInteger(0, Max, rand);
			if (!pinList.contains(num) && availableQuestions.contains(String.valueOf(num))) {
				pinList.add(num);
				availableQuestions.remove(String.valueOf(num));
			} else {
				i--;
			}
		}

		// What remains of the pool is saved as "availableQuestionsTmp": 75 ids after a first draw
		// from 100, or 50 in the 75-id case above.
		if (reserve) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putStringSet("availableQuestionsTmp", availableQuestions);
			editor.apply();
		}
		return pinList;
	}

	/**
	 * With aStart 0 and aEnd 99 the range is 100. Scaling nextDouble, which lies in [0, 1), by 100
	 * and truncating gives 0 to 99, both ends included.
	 */
	private int createRandomInteger(int aStart, int aEnd, Random aRandom) {
		if (aStart > aEnd) {
			throw new IllegalArgumentException("Start cannot exceed End.");
		}
		//get the range
		double range = aEnd - aStart + 1;
		// compute a fraction of the range, 0 <= frac < range
		long fraction = (long) (range * aRandom.nextDouble());
		return (int) (fraction + aStart);
	}

	public Hashtable<Integer, Question> getAnswers() {
		return answers;
	}

	public void setAnswers(Hashtable<Integer, Question> answers) {
		this.answers = answers;
	}

	public String getTitleLabel() {
		return title;
	}

	public String getDescr() {
		return descr;
	}

	public String getNotice() {
		return notice;
	}
}
