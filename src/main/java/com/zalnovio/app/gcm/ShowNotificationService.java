package com.zalnovio.app.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.zalnovio.app.data.initialization.AppEngine;

/**
 * Shows a received push message: gets its rich data when it has some, then the notification.
 */
public class ShowNotificationService extends IntentService {

	public ShowNotificationService() {
		super("ShowNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		new DownloadPushData(this).execute(intent.getStringExtra("message"), intent.getStringExtra("messageId"),
				intent.getStringExtra("messageExtraData"), AppEngine.getInstance().getAppId());
	}
}
