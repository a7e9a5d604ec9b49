/*
 * Tests how the questions load at start: the please-wait dialog, the download of the XML and its
 * images into the cache directory, an ETag kept in default shared preferences, reuse of the cache
 * on a 304 and replacement on a 200, and the bundled files used when nothing comes from the
 * server. A local QuestionsServer on port 8089 serves a temporary folder laid out like res/. Each
 * test that starts it stops it in finally so the port is free again. Tests without it run with the
 * download failing.
 */
package com.ralnoro.activity;

import static com.ralnoro.activity.Screens.click;
import static com.ralnoro.activity.Screens.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.QuestionsServer;

/** The start, the download with its ETag cache, the offline fallback, the load error. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The questions document is read from the source tree so that served copies can be built from
	 * it or altered.
	 */
	static final File BUNDLED_XML = new File("src/main/res/raw/questions_ar.xml");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The served folder is kept so a test can change or delete files while the server runs.
	 */
	private File served;

	/** The questions stand-in on the port that questions_url names, serving a folder laid out like res/. */
	private HttpServer serve(String xml, String image, byte[] imageBytes) throws Exception {
		// Files go under raw/ and drawable/, matching the request paths such as
		// /raw/questions_ar.xml and /drawable/yield_sign.
		served = folder.newFolder();
		new File(served, "raw").mkdir();
		new File(served, "drawable").mkdir();
		Files.writeString(new File(served, "raw/questions_ar.xml").toPath(), xml);
		Files.write(new File(served, "drawable/" + image).toPath(), imageBytes);
		return QuestionsServer.start(served, 8089);
	}

	@Test
	public void launchShowsPleaseWaitThenHome() throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		// launch() has already waited for this dialog to close, so only its message is checked.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.please_wait), shadowOf(wait).getMessage().toString());
		// The general category is looked up by its string resource.
		assertFalse(activity.getQuestions().get(activity.getString(R.string.category_general)).isEmpty());
		assertTrue(activity.findViewById(R.id.button_begin).isShown());
	}

	@Test
	public void downloadCachesQuestionsAndImagesAndA304KeepsThem() throws Exception {
		String xml = Files.readString(BUNDLED_XML.toPath());
		byte[] servedImage = "served stop sign".getBytes();
		HttpServer server = serve(xml, "stop_sign", servedImage);
		try {
			MDPracticeDrivingTestActivity activity = launch();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// The rotation set is seeded with one entry, so later launches show whether they keep
			// it or clear it.
			prefs.edit().putStringSet("availableQuestions", Collections.singleton("3")).commit();
			File cache = new File(activity.getCacheDir(), "questions");
			// The XML is cached byte for byte as questions.xml, and each image is cached under its
			// bare name.
			assertEquals(xml, Files.readString(new File(cache, "questions.xml").toPath()));
			assertArrayEquals(servedImage, Files.readAllBytes(new File(cache, "stop_sign").toPath()));
			String eTag = prefs.getString("ETag", null);
			assertNotNull(eTag);

			// The server no longer has the image: only a 304 that keeps the cache keeps the served copy.
			new File(served, "drawable/stop_sign").delete();
			// The XML is unchanged, so the server's content-hash ETag matches the stored one and
			// it answers 304. The ETag, the rotation set and the 30 general questions all survive.
			activity = launch();
			assertArrayEquals(servedImage, Files.readAllBytes(new File(cache, "stop_sign").toPath()));
			assertEquals(eTag, prefs.getString("ETag", null));
			assertNotNull(prefs.getStringSet("availableQuestions", null));
			assertEquals(30, activity.getQuestions().get("general").size());

			// A new document (200) wipes the cache, so the image now comes from the bundle, and resets the rotation.
			Files.writeString(new File(served, "raw/questions_ar.xml").toPath(), xml + " ");
			// Appending one space changes the body's hash and so its ETag, which forces the 200.
			activity = launch();
			assertFalse(Arrays.equals(servedImage, Files.readAllBytes(new File(cache, "stop_sign").toPath())));
			assertFalse(eTag.equals(prefs.getString("ETag", null)));
			assertNull(prefs.getStringSet("availableQuestions", null));
		} finally {
			// stop(0) closes at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** Answers path with the headers and part of the body, then drops the connection, as a network failure does. */
	private static void cutOff(HttpServer server, String path) {
		// This context is more specific than the server's "/" context, so it takes the path. A
		// length of 0 sends the body chunked, and the thrown exception ends the exchange before
		// the body completes.
		server.createContext(path, exchange -> {
			// An ETag is sent so that the test can show it was not stored.
			exchange.getResponseHeaders().set("ETag", "\"cut\"");
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<partial".getBytes());
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
	}

	@Test
	public void aDownloadCutOffMidwayIsNotKept() throws Exception {
		HttpServer server = serve(Files.readString(BUNDLED_XML.toPath()), "stop_sign", new byte[] { 1 });
		try {
			// A cut-off questions file stores no ETag, so the next start downloads it again.
			cutOff(server, "/raw/questions_ar.xml");
			MDPracticeDrivingTestActivity activity = launch();
			assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("ETag", null));
			// With the context removed, the path falls back to "/" and the full XML is served
			// again.
			server.removeContext("/raw/questions_ar.xml");

			// A cut-off image leaves no partial file: the bundled one stands in.
			cutOff(server, "/drawable/yield_sign");
			// The XML now arrives whole, so its 30 general questions load, while the cut transfer
			// of yield_sign must not leave the partial bytes in the cache.
			activity = launch();
			assertEquals(30, activity.getQuestions().get("general").size());
			byte[] image = Files.readAllBytes(new File(activity.getCacheDir(), "questions/yield_sign").toPath());
			assertFalse(Arrays.equals("<partial".getBytes(), image));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void offlineLoadsTheBundledQuestionsAndImages() throws Exception {
		MDPracticeDrivingTestActivity activity = launch();
		// The bundled document has 30 general and 2 signs questions, and its title.
		assertEquals(30, activity.getQuestions().get(activity.getString(R.string.category_general)).size());
		assertEquals(2, activity.getQuestions().get("signs").size());
		assertEquals("Maryland Practice Driving Test", activity.getTitleLabel());
		// No server runs, so every image in the cache must have been copied from the bundle with
		// some content.
		for (String image : new String[] { "stop_sign", "yield_sign", "school_sign", "railroad_sign", "warning_sign", "regulatory_sign" }) {
			assertTrue(image, new File(activity.getCacheDir(), "questions/" + image).length() > 0);
		}
	}

	@Test
	public void anImageThatNoOneHasEndsInTheLoadErrorAtBegin() throws Exception {
		// The question's image is renamed to one that neither the server nor the bundle has.
		String xml = Files.readString(BUNDLED_XML.toPath()).replace("img=\"stop_sign\"", "img=\"no_such_image\"");
		// The served folder holds only yield_sign among the images.
		HttpServer server = serve(xml, "yield_sign", new byte[] { 1 });
		try {
			MDPracticeDrivingTestActivity activity = launch();
			// A null question map means the load failed as a whole, and the error shows only once
			// Begin is tapped.
			assertNull(activity.getQuestions());
			click(R.id.button_begin);
			assertEquals("Could not fetch driver test questions.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			server.stop(0);
		}
	}
}
