/*
 * Runs a donation twice through the donate page: once before the backend approves the payment,
 * ending in failure, and once after, ending in success with a thank-you and a share. donate
 * follows the browser intent to the payment page, pulls the end address from it and gives that to
 * ECommerceManager as the browser would, so both runs take the same path and only the backend's
 * answer differs.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnovio.app.e_commerce.ECommerceManager;
import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;

import org.junit.Test;

public class DonationsTest extends AppTestCase {

	/** Donates: opens the payment page the app asks for, and hands where it ends back to the app, as the browser does */
	private static String donate(ConduitFragAct activity) throws Exception {
		tap(activity, "Donate with PayPal");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		String page = backendText(browser.getStringExtra(InternalBrowserActivity.URL));
		// The page names its end address after "url=" up to the next double quote; the regex keeps
		// only that part, and "(?s)" lets it match across lines.
		String end = page.replaceAll("(?s).*url=([^\"]*)\".*", "$1");
		ECommerceManager.getInstance().sendMessage(end);
		return end;
	}

	@Test
	public void donationEndsUnpaidUnlessPaidThenThanksAndShares() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Donate");
		waitForText(activity, "Support our farmers");
		assertEquals("cimp://shouldclose?key_name=donation&result=fail", donate(activity));
		assertTrue(screenText(activity).contains("Every dollar goes to the coffee farmers' school fund."));

		// The approval changes what the payment page answers, so the same donate call now ends
		// with success instead of fail.
		assertEquals(200, backendPost("/payments/approve", "d-farmers"));
		assertEquals("cimp://shouldclose?key_name=donation&result=success", donate(activity));
		waitForText(activity, "Your gift reached the school fund.");

		tap(activity, "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I donated through Zalnovio Café", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
