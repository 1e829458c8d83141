/*
 * Opens the menu page and checks that its WebView loads the menu address, grants geolocation only
 * after the dialog's positive button, and hands the order link to an outside viewer while the same
 * page stays shown.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuLinkTest extends AppTestCase {

	@Test
	public void opensTheLinkInTheAppOrInTheExternalBrowserWhenItSaysSo() {
		ConduitFragAct activity = AndroidHost.launch();

		tap(activity, "Menu");
		AndroidHost.waitUntil(() -> activity.findViewById(R.id.web_module_web_view) != null);
		WebView page = (WebView) activity.findViewById(R.id.web_module_web_view);
		assertEquals("https://zalnovio.example/menu", shadowOf(page).getLastLoadedUrl());

		// the page asks for the location: it has it only once the user agrees
		final boolean[] granted = new boolean[1];
		// The callback records what the prompt decides, so the flag shows whether the page got the
		// location.
		shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://zalnovio.example",
				(origin, allow, retain) -> granted[0] = allow);
		assertFalse(granted[0]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the click's posted work run before the grant is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(granted[0]);

		tap(activity, "Order online");
		Intent external = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("https://zalnovio.example/order", external.getDataString());
		// the page shown stays
		assertEquals(page, activity.findViewById(R.id.web_module_web_view));
		// The link started only that one activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
