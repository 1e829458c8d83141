/*
 * Registers the device with GCM as soon as it is constructed and reports the result to a
 * GCMListener. A background AsyncTask checks Play Services availability and then calls register
 * with the sender id from resources. On the main thread, onPostExecute calls registerFail for an
 * empty or null id and registerSuccess otherwise.
 */
package com.zalnovio.app.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMRegistration {

	private static final String TAG = "GCMRegistration";

	private GCMListener mListener;

	public GCMRegistration(Context ctx, GCMListener listener) {
		mListener = listener;

		registerInBackground(ctx);
	}

	private void registerInBackground(final Context context) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String regID = null;
				try {

					if (checkPlayServices(context)) {
						GoogleCloudMessaging gcm;
						gcm = GoogleCloudMessaging.getInstance(context);
						// register is a blocking network call, which is why it runs in
						// doInBackground.
						regID = gcm.register(context.getString(R.string.gcm_sender_id));

					}
				} catch (IOException ex) {
					// regID stays null, so onPostExecute reports a failure.
					Utils.Log.i(TAG, "get Registration ID from GCM failed");
				}

				return regID;
			}

			@Override
			protected void onPostExecute(String registrationId) {
				if (TextUtils.isEmpty(registrationId)) {
					mListener.registerFail();
				} else {
					mListener.registerSuccess(registrationId);
				}

			}

		}.execute();

	}

	private boolean checkPlayServices(Context context) {
		int resultCode;
		boolean ret = true;
		resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// Both branches only log the same text, and any non-SUCCESS code ends up returning false.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Utils.Log.i(TAG, "This device is not supported.");
			} else {
				Utils.Log.i(TAG, "This device is not supported.");
			}

			ret = false;
		}

		return ret;
	}

}
