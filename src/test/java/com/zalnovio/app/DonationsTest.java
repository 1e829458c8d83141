package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnovio.app.e_commerce.ECommerceManager;
import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;

import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class DonationsTest extends AppTestCase {

	/** Donates: opens the payment page the app asks for, and hands where it ends back to the app, as the browser does */
	private static String donate(ConduitFragAct activity) throws Exception {
		tap(activity, "Donate with PayPal");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		InputStream in = new URL(browser.getStringExtra(InternalBrowserActivity.URL)).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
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

		HttpURLConnection approve = (HttpURLConnection) new URL("http://127.0.0.1:8765/payments/approve").openConnection();
		approve.setRequestMethod("POST");
		approve.setDoOutput(true);
		OutputStream out = approve.getOutputStream();
		out.write("d-farmers".getBytes("UTF-8"));
		out.close();
		assertEquals(200, approve.getResponseCode());
		assertEquals("cimp://shouldclose?key_name=donation&result=success", donate(activity));
		waitForText(activity, "Your gift reached the school fund.");

		tap(activity, "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I donated through Zalnovio Café", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
