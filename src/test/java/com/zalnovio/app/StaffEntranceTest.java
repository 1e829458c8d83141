/*
 * Puts a staff entrance URL template into the app data. It then checks that the About page's first
 * action starts an intent whose target is that template with the app id and the device's udid
 * filled in, and that the staff activity loads that address in its web view.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.host.AndroidHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StaffEntranceTest extends AppTestCase {

	@Test
	public void withTheOwnersStaffEntranceTheInfoActionOpensTheStaffPageOfThisDevice() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		JSONObject app = backendGet("/ams/818b25302a8b4bf9b149743e88a89286").getJSONObject("result");
		app.getJSONObject("features").put("staffEntranceUrl", "http://127.0.0.1:8765/staff/{appId}?device={udid}");
		// Set before the About tab is tapped, so the page shown is built from this data.
		Injector.getInstance().inject(IAppData.class).setAppData(app);
		tap(activity, "About");
		waitForText(activity, "Opening hours");

		((ViewGroup) activity.findViewById(R.id.actions_container)).getChildAt(0).performClick();
		Intent staff = shadowOf(activity).getNextStartedActivity();
		// {appId} becomes the id in the path fetched above, and {udid} becomes the device_udid
		// preference.
		String target = "http://127.0.0.1:8765/staff/818b25302a8b4bf9b149743e88a89286?device="
				+ PreferencesWrapper.getStringValue("device_udid");
		assertEquals(target, staff.getStringExtra("target_uri"));

		// The staff activity is built from the very intent the action started, so it loads that
		// intent's target_uri.
		StaffOnlyActivity staffPage = Robolectric.buildActivity(StaffOnlyActivity.class, staff).setup().get();
		WebView page = (WebView) staffPage.findViewById(R.id.staff_only_webview);
		assertEquals(target, shadowOf(page).getLastLoadedUrl());
	}
}
