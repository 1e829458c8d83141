/*
 * Static helpers over one named, private SharedPreferences file. init must run first: until then
 * sPreferences is null and every getter and save throws a NullPointerException. The one-argument
 * getters default to null or false.
 */
package com.zalnovio.app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the application's shared preferences.
 */
public class PreferencesWrapper {

	private static final String PREFERENCES_NAME = "ConduitPreferences";

	private static SharedPreferences sPreferences;

	private PreferencesWrapper() {
	}

	public static void init(Context context) {
		sPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringValue(String key) {
		return getStringValue(key, null);
	}

	public static String getStringValue(String key, String defaultValue) {
		return sPreferences.getString(key, defaultValue);
	}

	public static boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public static boolean getBooleanValue(String key, boolean defaultValue) {
		return sPreferences.getBoolean(key, defaultValue);
	}

	public static void saveString(String key, String value, boolean commitNow) {
		save(sPreferences.edit().putString(key, value), commitNow);
	}

	public static void saveBoolean(String key, boolean value, boolean commitNow) {
		save(sPreferences.edit().putBoolean(key, value), commitNow);
	}

	/**
	 * commit writes to disk synchronously and blocks the caller. apply updates memory at once and
	 * writes in the background.
	 */
	private static void save(SharedPreferences.Editor editor, boolean commitNow) {
		if (commitNow) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
