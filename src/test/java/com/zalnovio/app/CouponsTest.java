/*
 * Checks that the offers page lists coming and current coupons but not expired ones, opens the
 * first, redeems it and, back on the list, that its row shows the redeemed mark and a drawn share
 * icon. The second test checks the subject and text the share icon sends.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;

public class CouponsTest extends AppTestCase {

	@Test
	public void listsTheValidCouponsAndShowsARedeemedOne() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Offers");
		waitForText(activity, "Latte Tuesdays");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Coming soon"));
		assertTrue(screen, screen.contains("2 for 1"));
		assertFalse("expired", screen.contains("Summer iced coffee"));

		ListView list = shownList(activity);
		// Position equal to the header count is the first coupon.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		waitForText(activity, "Redeem");
		screen = screenText(activity);
		assertTrue(screen, screen.contains("20% off"));
		assertTrue(screen, screen.contains("08:00 - 12:00"));
		tap(activity, "Redeem");
		// The claim button is disabled right after redeeming, so the coupon cannot be claimed
		// twice from this page.
		assertFalse(activity.findViewById(R.id.coupon_claim).isEnabled());
		activity.onBackPressed();
		waitForText(activity, "Redeemed");
		list = shownList(activity);
		// getChildAt counts drawn children, headers included, so this is the first coupon's row
		// only while the list is scrolled to its top.
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertShows(picture(activity), row.findViewById(R.id.shareImageView));
		ImageView redeemed = (ImageView) row.findViewById(R.id.veeImageView);
		assertTrue(redeemed.isShown());
		assertNotNull(redeemed.getDrawable());
	}

	@Test
	public void sharesACoupon() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Offers");
		waitForText(activity, "Latte Tuesdays");
		// findViewById returns the first share icon in the window, which is the first coupon's.
		activity.findViewById(R.id.shareImageView).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("A coupon for you", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Latte Tuesdays at Zalnovio Café", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
