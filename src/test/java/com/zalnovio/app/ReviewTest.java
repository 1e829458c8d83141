/*
 * Checks the reviews page: each channel row shows its own count, a link channel opens its page in
 * the internal browser, and a review channel lists its reviews, each of which opens its own link.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;

import org.junit.Test;

public class ReviewTest extends AppTestCase {

	@Test
	public void showsChannelsThenAChannelsReviewsAndOpensTheTappedReview() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Reviews");
		waitForText(activity, "3 reviews on Yelp");
		waitForText(activity, "1 reviews on Google"); // each channel's count loads on its own
		assertTrue(screenText(activity).contains("Tripadvisor"));

		// a link channel opens its page
		ListView channels = shownList(activity);
		// Row 2 is a link channel, going by the Tripadvisor URL asserted, while row 0 below lists
		// reviews.
		channels.performItemClick(channels.getChildAt(2), 2, 0);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://reviews.example/tripadvisor/zalnovio", link.getStringExtra(InternalBrowserActivity.URL));

		channels.performItemClick(channels.getChildAt(0), 0, 0);
		waitForText(activity, "Slow on Saturdays");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("by Ben"));
		assertTrue(screen, screen.contains("Great buns, but a long queue at the weekend."));

		// the second review (under the header row) opens its own link
		ListView list = shownList(activity);
		// Header rows come first in the list's positions, so header count + 1 is the second
		// review; for example, one header gives position 2.
		int row = list.getHeaderViewsCount() + 1;
		View second = list.getChildAt(row);
		list.performItemClick(second, row, 0);
		Intent review = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://reviews.example/yelp/r2", review.getStringExtra(InternalBrowserActivity.URL));
	}
}
