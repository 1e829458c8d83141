/*
 * Checks what the app sends to the usage endpoint. There is one body for start-up, carrying the
 * app id and a usage of meta type 0, and exactly one usage of meta type 2 after the app is paused
 * and stopped, however many memory trims follow. backgroundRecords counts the type 2 usages over
 * the bodies received since the test began.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Looper;

import com.zalnovio.app.host.AndroidHost;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UsageTest extends AppTestCase {

	@Test
	public void startUpAndGoingToTheBackgroundAreEachSentOnce() throws Exception {
		// Bodies received before this launch are skipped by starting from this count.
		final int before = received("/usage").length();
		ActivityController<ConduitFragAct> app = Robolectric.buildActivity(ConduitFragAct.class).setup();
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return received("/usage").length() > before;
			}
		});

		// The first body after the count is the one this launch sent, and its last usage is the
		// launch.
		JSONObject body = received("/usage").getJSONObject(before);
		assertEquals("818b25302a8b4bf9b149743e88a89286", body.getString("appId"));
		JSONArray usages = body.getJSONArray("usages");
		JSONObject launch = usages.getJSONObject(usages.length() - 1);
		assertEquals(20, launch.getInt("eventType"));
		assertEquals(0, launch.getJSONObject("meta").getInt("type"));

		// in the background, however many times the memory is trimmed, the app is sent once as gone to the background
		app.pause().stop();
		// Two trims in a row check that the background usage is not sent twice.
		app.get().getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		app.get().getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return backgroundRecords(before) > 0;
			}
		});
		// A second of main-looper time lets any delayed second send happen before counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, backgroundRecords(before));
	}

	private static int backgroundRecords(int from) throws Exception {
		JSONArray bodies = received("/usage");
		int count = 0;
		for (int i = from; i < bodies.length(); i++) {
			JSONArray usages = bodies.getJSONObject(i).getJSONArray("usages");
			for (int j = 0; j < usages.length(); j++) {
				// optInt gives 0 where meta has no type, so such usages are not counted.
				count += usages.getJSONObject(j).getJSONObject("meta").optInt("type") == 2 ? 1 : 0;
			}
		}
		return count;
	}
}
