/*
 * Tests the web page module. The menu page loads its URL into the module's WebView. A link marked
 * for the external browser leaves as an ACTION_VIEW intent while the shown WebView stays in place.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;

public class MenuLinkTest extends AppTestCase {

	@Test
	public void opensTheLinkInTheAppOrInTheExternalBrowserWhenItSaysSo() {
		ConduitFragAct activity = AndroidHost.launch();

		tap(activity, "Menu");
		AndroidHost.waitUntil(() -> activity.findViewById(R.id.web_module_web_view) != null);
		WebView page = (WebView) activity.findViewById(R.id.web_module_web_view);
		assertEquals("https://zalnovio.example/menu", shadowOf(page).getLastLoadedUrl());

		tap(activity, "Order online");
		Intent external = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("https://zalnovio.example/order", external.getDataString());
		// the page shown stays
		assertEquals(page, activity.findViewById(R.id.web_module_web_view));
		// The link started exactly one activity, so nothing else is left queued.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
