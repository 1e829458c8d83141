package com.zalnovio.app.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media buttons (headset, remote controls; registered by AudioService while it plays)
 * and hands each key press to AudioService as an AudioService.AUDIO_SERVICE_CONTROLS broadcast.
 */
public class RemoteAudioControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// the service acts on every event it gets: pass on only the presses, not the releases
			if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent control = new Intent(AudioService.AUDIO_SERVICE_CONTROLS);
				control.setPackage(context.getPackageName());
				control.putExtra(Intent.EXTRA_KEY_EVENT, event);
				context.sendBroadcast(control);
			}
		}
	}
}
