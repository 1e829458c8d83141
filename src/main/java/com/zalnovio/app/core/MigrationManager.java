package com.zalnovio.app.core;

import android.content.Context;

import com.zalnovio.app.Utils;

import java.io.File;

/**
 * Upgrade step between application versions: data kept by an older version that the new one must not reuse is
 * dropped when the version changes.
 */
public class MigrationManager {

	private static final String TAG = "MigrationManager";
	private static final String KEY_LAST_VERSION = "migration_last_app_version";
	private static final String CACHED_TRANSLATION_FILE = "_translation.txt";
	private static final String SERVICES_CACHE_PREFERENCES = "CacheSharedPrefs";

	private MigrationManager() {
	}

	public static void migrate(Context context, String appVersion) {
		String lastVersion = PreferencesWrapper.getStringValue(KEY_LAST_VERSION);
		if (lastVersion != null && !lastVersion.equals(appVersion)) {
			Utils.Log.i(TAG, "migrate: " + lastVersion + " -> " + appVersion);
			// the translation and the service results cached by the older version
			new File(context.getCacheDir(), CACHED_TRANSLATION_FILE).delete();
			context.getSharedPreferences(SERVICES_CACHE_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
		}
		PreferencesWrapper.saveString(KEY_LAST_VERSION, appVersion, true);
	}
}
