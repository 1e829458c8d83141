/*
 * Checks how the web view fragment and the native content trade places when a tab is tapped. It
 * also checks how the tapped page reaches the web app as a createApp result, both before and after
 * the web app has booted.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;

public class WebTemplatePageTest extends AppTestCase {

	@Test
	public void showsTheWebViewAndTheWebAppGetsThePageOnceBooted() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		// The web app is loaded from the app's assets at launch, before any tab is tapped.
		assertEquals("file:///android_asset/www/index.html", shadowOf(WebBridge.webView(activity)).getLastLoadedUrl());

		tap(activity, "Club");
		// The fragment becomes visible later, so the test waits for it before checking which
		// container shows.
		AndroidHost.waitUntil(() -> activity.getWebViewFrag().isVisible());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.app_content).getVisibility());

		// the web app boots after the tap: it is sent the page asked for
		assertNull(WebBridge.exec(activity, "AppManager", "createApp"));
		// The pending selection is sent in reply to createApp: actionType 0 and the tapped page's
		// id.
		String selection = WebBridge.lastResult(activity);
		assertTrue(selection, selection.contains("\"actionType\":0"));
		assertTrue(selection, selection.contains("\"pageId\":\"p-club\""));
	}

	@Test
	public void aBootedWebAppGetsThePageAtOnceAndANativePageHidesTheWebView() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		WebBridge.exec(activity, "AppManager", "createApp");
		// createApp was called before the tap, so the tap alone sends the selection.
		tap(activity, "Club");
		String selection = WebBridge.lastResult(activity);
		assertTrue(selection, selection.contains("\"pageId\":\"p-club\""));

		tap(activity, "About");
		// A native page brings back the native content and hides the web view.
		waitForText(activity, "Opening hours");
		assertFalse(activity.getWebViewFrag().isVisible());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.app_content).getVisibility());
	}
}
