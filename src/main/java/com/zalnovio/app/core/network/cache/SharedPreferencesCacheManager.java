/*
 * Implements the cache in a private SharedPreferences file, storing each entry under its URL as a
 * JSON string that holds the expiry and the response text; getItem rebuilds a CacheItem from that
 * string.
 */
package com.zalnovio.app.core.network.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesCacheManager implements ICacheManager {

	private static final String TAG = "SharedPreferencesCacheManager";
	private static final String SHARED_PREF_NAME = "CacheSharedPrefs";
	private static final String KEY_EXP_TIME = "ExpTime";
	private static final String KEY_RESPONSE = "Response";

	SharedPreferences mSharedPreferences;

	private SharedPreferencesCacheManager(Context context) {
		mSharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME,
				Context.MODE_PRIVATE);
	}

	@Override
	public CacheItem getItem(String urlKey) {
		CacheItem cacheItem = null;
		Utils.Log.i(TAG, "getItem - starts");
		// A missing key yields the default, which does not parse as JSON, so the catch leaves
		// cacheItem null and a miss returns null.
		String cachedString = mSharedPreferences.getString(urlKey, "");
		try {
			JSONObject cachedItemObj = new JSONObject(cachedString);
			// optLong gives 0 when the expiry is absent, which makes the item already expired to
			// any reader that compares it with the current time.
			long expTime = cachedItemObj.optLong(KEY_EXP_TIME);
			String response = ParseUtils.getStringValueNotNull(cachedItemObj,
					KEY_RESPONSE);

			cacheItem = new CacheItem();
			cacheItem.setUrl(urlKey);
			cacheItem.setExpirationTimeMillis(expTime);
			cacheItem.setResponse(response);

		} catch (JSONException e) {

		}

		Utils.Log.i(TAG, "getItem - finished");
		return cacheItem;
	}

	@Override
	public void setItem(CacheItem cacheItem) {
		Utils.Log.i(TAG, "setItem - starts");

		try {
			JSONObject cacheItemObj = new JSONObject();
			cacheItemObj.put(KEY_EXP_TIME, cacheItem.getExpirationTimeMillis());
			cacheItemObj.put(KEY_RESPONSE, cacheItem.getResponse());
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// commit writes on the calling thread before returning; its boolean result is not
			// checked, and a JSON error skips the write entirely.
			editor.putString(cacheItem.getUrl(), cacheItemObj.toString());
			editor.commit();
		} catch (JSONException e) {
		}

		Utils.Log.i(TAG, "setItem - finished");
	}

}
