package com.ralnoro.activity;

import android.app.Application;

import java.text.MessageFormat;

/**
 * The application, kept for the static string look-ups of the screens.
 */
public class App extends Application {

	private static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static String getStr(int resId) {
		return instance.getString(resId);
	}

	/**
	 * Fills the {0}, {1}, ... of the string resource with the given values.
	 */
	public static String format(int resId, Object... args) {
		return MessageFormat.format(getStr(resId), args);
	}
}
