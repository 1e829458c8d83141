/*
 * Launches the app, opens About and checks the owner's story, address, list and hours, then
 * presses the first header action and checks the app info screen and its EULA web view.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;

public class AboutUsTest extends AppTestCase {

	@Test
	public void showsTheOwnersStoryAndDetailsThenTheAppInfo() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "About");
		waitForText(activity, "Opening hours");

		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Zalnovio Café"));
		assertTrue(screen, screen.contains("Our story"));
		assertTrue(screen, screen.contains("Coffee roasted on the premises since 2009"));
		assertTrue(screen, screen.contains("12 Harbour Street, Portsmouth"));
		assertTrue(screen, screen.contains("Single-origin espresso\nCardamom buns"));
		assertTrue(screen, screen.contains("07:30 - 18:00"));

		// the header's info action
		((ViewGroup) activity.findViewById(R.id.actions_container)).getChildAt(0).performClick();
		// Waiting for the version text confirms the info screen has replaced the About page.
		waitForText(activity, "v1.0");
		screen = screenText(activity);
		assertTrue(screen, screen.contains("Zalnovio Café\n"));
		assertTrue(screen, screen.contains("Share this app"));
		WebView eula = (WebView) activity.findViewById(R.id.about_us_eula_webview);
		// The EULA is checked through the data last passed to loadDataWithBaseURL, because the web
		// view's text is not part of the screen text.
		assertTrue(shadowOf(eula).getLastLoadDataWithBaseURL().data.contains("without any warranty"));
	}
}
