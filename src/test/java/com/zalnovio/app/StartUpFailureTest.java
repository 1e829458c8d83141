/*
 * Starts the app engine again against an address with no service map. It checks that a dialog
 * reports the service map error and that its OK button leaves the activity finishing.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.host.AndroidHost;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartUpFailureTest extends AppTestCase {

	@Test
	public void withoutItsServiceMapTheAppSaysSoAndClosesOnOk() {
		ConduitFragAct activity = AndroidHost.launch();
		// the app loads again from a backend that has no service map at that address
		AppEngine.getInstance().initialAppEngine(activity.getApplicationContext(), "1.0", "http://127.0.0.1:8765/no-service-map");
		// The dialog may appear after initialAppEngine returns, so the test polls for it.
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("service map: ERROR", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main thread by the click before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
