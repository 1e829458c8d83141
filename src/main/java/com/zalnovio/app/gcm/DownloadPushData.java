/*
 * Builds the notification-center and in-app data for one push message and passes both to
 * NotificationHandler. doInBackground first builds both objects from the plain message text. If
 * the extra-data flag is "true" and there is a message id, it fetches rich data from a URL
 * template stored in preferences. It then replaces each object with the parsed JSON, or with null
 * when that part is absent. mCenter and mInApp are written in the background and read in
 * onPostExecute.
 */
package com.zalnovio.app.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.AjaxCallback;
import com.zalnovio.app.core.services.UrlGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPushData extends AsyncTask<String, Void, Void> {

	private static final String TAG = "DownloadPushData";

	private static final String KEY_PUSH_DATA = "pushData";
	private static final String KEY_INITIAL = "initial";
	private static final String KEY_IN_APP = "inApp";
	private static final String KEY_RESULT = "result";
	public static final String KEY_SUCCESS = "success";

	public static final String PARAM_APP_ID = "appId";
	public static final String PARAM_MESSAGE_ID = "messageId";

	private Context mContext = null;
	private Notification.NotificationCenter mCenter = null;
	private Notification.InApp mInApp = null;

	public DownloadPushData(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Sends messageId and appId as a JSON object to UrlGenerator to fill the template. Returns
	 * null if the JSON cannot be built.
	 */
	private String generatePushDataString(String url, String messageId,
			String appId) {
		String ret = null;

		try {
			JSONObject param = new JSONObject();
			param.put(PARAM_MESSAGE_ID, messageId);
			param.put(PARAM_APP_ID, appId);

			ret = UrlGenerator.getInstance().generateUrl(url, param);
		} catch (JSONException e) {
			Utils.Log.e(TAG, "failed to generate rich push app", e);
		}

		return ret;
	}

	@SuppressWarnings("unused")
	@Override
	protected Void doInBackground(String... params) {

		// Expects message, messageId, extra flag and appId in that order. With fewer than four,
		// both fields stay null and the handler receives nulls.
		if (null != params && 4 <= params.length) {
			String message = params[0];
			String messageId = params[1];
			String messageExtraData = params[2];
			mCenter = new Notification.NotificationCenter(message);
			mInApp = new Notification.InApp(message);
			
			// The flag is compared ignoring case, so "TRUE" goes on to fetch, while null or
			// "false" keeps the text-only objects.
			if (null == messageExtraData
					|| TextUtils.isEmpty(messageId)
					|| !messageExtraData.equalsIgnoreCase("true")) {
				return null;
			}

			Utils.Log.i(TAG, "doInBackground - message " + messageId
					+ " has extra data.");

			// rich push data handling
			{
				String urlFormat;
				try {
					// An empty template, which is also the default, skips the fetch and keeps the
					// text-only objects.
					urlFormat = PreferencesWrapper.getStringValue(
							"NOTIFICATIONDATA_PUSHDATA_GET",
							"");
					if (!TextUtils.isEmpty(urlFormat)) {
						String appId = params[3];
						if (!Utils.Strings.isBlankString(appId)) {
							String url = generatePushDataString(urlFormat,
									messageId, appId);
							if (null != url) {
								Utils.Log.i(TAG,
										"doInBackground - getting message data: "
												+ url);
								// Only a JSONObject reply is used. Any other result or null leaves
								// the text-only objects in place.
								Object obj = AjaxCallback.http(url, null, 30000);
								if (null != obj && obj instanceof JSONObject) {
									JSONObject json = (JSONObject) obj;
									// The expected reply has success true and result.pushData,
									// which may hold "initial" and "inApp" objects.
									boolean success = json.optBoolean(
											KEY_SUCCESS, false);
									if (success) {
										JSONObject tmp = json
												.optJSONObject(KEY_RESULT);
										if (null != tmp) {
											tmp = tmp
													.optJSONObject(KEY_PUSH_DATA);
											if (null != tmp) {
												JSONObject content = tmp
														.optJSONObject(KEY_INITIAL);
												if (null != content) {
													Utils.Log.i(
															TAG,
															"doInBackground - has rich notification center data");
													// has rich data
													mCenter = new Notification.NotificationCenter(
															content);
												} else {
													Utils.Log.i(
															TAG,
															"doInBackground - no rich notification center data");
													// simpleData
													mCenter = null;
												}
												
												content = tmp.optJSONObject(KEY_IN_APP);
												if (null != content) {
													Utils.Log.i(
															TAG,
															"doInBackground - has rich notification inApp data");
													// has rich data
													mInApp = new Notification.InApp(content);
												} else {
													Utils.Log.i(
															TAG,
															"doInBackground - no rich notification inApp data");
													// simpleData
													mInApp = null;
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (Throwable t) {
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		NotificationHandler.getInstance().handleNotification(mContext,
				mCenter, mInApp);
		// Cleared after handing off so the finished task holds no references.
		mContext = null;
		mInApp = null;
		mCenter = null;
	}
}
