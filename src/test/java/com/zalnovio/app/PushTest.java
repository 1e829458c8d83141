/*
 * Checks push and geofence notifications against the app's services. Registration reports the
 * device's push id to the stub backend. Broadcast pushes become notifications while the app is in
 * the background, and a rich push's tap reopens the app on a named page. Turning push off yields
 * nothing, and a simulated location near the café triggers its notification. Robolectric does not
 * run started services by itself, so awaitNotification pulls each started service intent and
 * handles it in turn until a notification appears.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.host.AndroidHost;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTestCase {

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Runs the services the app started, as the platform would, until the notification shows */
	@SuppressWarnings("unchecked")
	private static Notification awaitNotification() {
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// getNextStartedService removes the intent it returns, so each started service is
				// handled once even though this poll repeats.
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				if (started != null) {
					Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(started.getComponent().getClassName());
					Robolectric.buildIntentService(service, started).create().handleIntent();
				}
				return !shadowOf(notifications()).getAllNotifications().isEmpty();
			}
		});
		List<Notification> shown = shadowOf(notifications()).getAllNotifications();
		// The newest notification is the last one posted.
		return shown.get(shown.size() - 1);
	}

	/** The app started, then sent to the background */
	private static ActivityController<ConduitFragAct> startThenLeave() {
		final ActivityController<ConduitFragAct> app = Robolectric.buildActivity(ConduitFragAct.class).setup();
		waitForText(app.get(), "Opening hours");
		// Pausing and stopping puts the app in the background before the push arrives, and the
		// controller is returned so a test can bring the same activity back.
		return app.pause().stop();
	}

	private static void push(String message, String id, String isExtra) {
		// The broadcast a GCM message arrives as, limited to the app's package; the tests pass a
		// null isExtra for a plain push and "true" for a rich one.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.zalnovio.app");
		gcm.putExtra("message", message).putExtra("id", id).putExtra("is_extra", isExtra);
		RuntimeEnvironment.getApplication().sendBroadcast(gcm);
	}

	@Test
	public void registersForPushAtStartAndReportsTheUser() throws Exception {
		AndroidHost.launch();
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				String id = PreferencesWrapper.getStringValue("registration_id");
				JSONArray users = received("/users");
				// The poll ends once the device has a registration id and the backend has received
				// a user record containing it.
				return id != null && users.toString().contains(id);
			}
		});
		JSONArray users = received("/users");
		String id = PreferencesWrapper.getStringValue("registration_id");
		// Only the record whose pushId matches this device's id is checked.
		for (int i = 0; i < users.length(); i++) {
			if (id.equals(users.getJSONObject(i).optString("pushId"))) {
				assertEquals("818b25302a8b4bf9b149743e88a89286", users.getJSONObject(i).getString("appId"));
				assertEquals(1, users.getJSONObject(i).getInt("pushProviderId"));
			}
		}
	}

	@Test
	public void aPlainPushShowsItsText() {
		startThenLeave();
		push("Fresh buns are out of the oven", "m-plain", null);
		Notification shown = awaitNotification();
		assertEquals("Fresh buns are out of the oven", shadowOf(shown).getContentText().toString());
	}

	@Test
	public void aRichPushOpensTheAppOnThePageItNames() {
		ActivityController<ConduitFragAct> app = startThenLeave();
		push("Tasting tonight", "m-tasting", "true");
		Notification shown = awaitNotification();
		assertEquals("Tasting tonight", shadowOf(shown).getContentTitle().toString());
		assertEquals("Three new single origins at 7pm", shadowOf(shown).getContentText().toString());

		// the tap
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		// Delivers the notification's saved intent to the stopped activity and brings it back to
		// the foreground, as a tap would.
		app.newIntent(open).start().resume();
		waitForText(app.get(), "Roast 30: Ethiopia Yirgacheffe");
	}

	@Test
	public void noPushShowsWhenTheUserTurnedPushOff() {
		PreferencesWrapper.saveBoolean("set_push_notification", false, true);
		push("Fresh buns are out of the oven", "m-plain", null);
		// Runs the receiver's pending work so it starts the GCM service, which is then handled by
		// hand; with push off, it starts no further service and posts nothing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(com.zalnovio.app.gcm.GCMIntentService.class, started).create().handleIntent();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void enteringAGeofenceShowsItsNotification() {
		AndroidHost.launch();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location atTheCafe = new Location(LocationManager.GPS_PROVIDER);
		atTheCafe.setLatitude(50.7990);
		atTheCafe.setLongitude(-1.1077);
		// A simulated location reaches only listeners already registered, so the test first waits
		// for the app to request location updates.
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !shadowOf(locations).getRequestLocationUpdateListeners().isEmpty();
			}
		});
		shadowOf(locations).simulateLocation(atTheCafe);
		Notification shown = awaitNotification();
		assertEquals("You're next to Zalnovio Café", shadowOf(shown).getContentTitle().toString());
	}
}
