/*
 * Handles an incoming GCM intent when the "set_push_notification" preference is on (default true).
 * For a regular message with extras, it reads id, message and is_extra, fills in defaults and
 * stores the id in preferences. It then starts ShowNotificationService with the three values.
 * Whatever the outcome, it finishes by completing the wakeful intent.
 */
package com.zalnovio.app.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		this("IntentService");
	}

	public GCMIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Utils.Log.i(TAG, "onHandleIntent");

		boolean isPushNotificationEnable = PreferencesWrapper.getBooleanValue(
				"set_push_notification", true);

		if (isPushNotificationEnable) {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			if (null != extras && !extras.isEmpty()) {
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {

					try {
						String id;
						String message;
						String is_extra;

						// ID used for rich app live data
						id = extras.getString("id");

						if (Utils.Strings.isBlankString(id)) {
							// A blank id becomes "0", so later steps always get a non-blank
							// message id.
							id = "0"; // if there is no id - set default
						}

						message = extras.getString("message");
										
						is_extra = extras.getString("is_extra");
						
						// Defaults the flag so downstream string comparisons never see null.
						if (null == is_extra) {
							is_extra = "false";
						}

						if (Utils.Log.isLoggable()) {
							Utils.Log.i(TAG,
									"onHandleIntent - Got Message:"
											+ "/nid: " + id 
											+ "/nmessage: " + message
											+ "/nis_extra: " + is_extra);
						}
						
						// Without a message text, no service is started and the stored id is left
						// unchanged.
						if (null != message) {
							Utils.Log.i(TAG, "onHandleIntent - handling the message data. starting service");
																			
							PreferencesWrapper.saveString(
									"messageId",
									id, true);
							
							Intent parsingService = new Intent(this, ShowNotificationService.class);						
							parsingService.putExtra("message", message);
							parsingService.putExtra("messageId", id);
							parsingService.putExtra("messageExtraData", is_extra);
							startService(parsingService);
						} else {
							Utils.Log.i(TAG, "onHandleIntent - There's no message to handle");
						}						

					} catch (Exception e) {
						Utils.Log.e(TAG, "onHandleIntent - exception on onHandleIntent message", e);
					}
				}
			} else {
				Utils.Log.i(TAG, "onHandleIntent - There's no intent extras");
			}
		}

		// Reached on every normal return, including when pushes are disabled, so the receiver's
		// wakeful hold is released each time.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
}
