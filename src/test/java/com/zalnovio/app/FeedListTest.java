/*
 * Drives the News feed through paging and pull-to-refresh, then switches to two other feeds, one
 * of which shows its empty-state text. waitForCount polls the adapter until it holds an exact
 * number of rows. pull sends one down, move and up gesture. Together they let the test check what
 * each scroll, pull or tap leaves in the list.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;

import java.util.concurrent.Callable;

import org.junit.Test;

public class FeedListTest extends AppTestCase {

	/**
	 * Blocks through AndroidHost.waitUntil until the adapter's count equals count exactly, so a
	 * list that overshoots keeps it waiting as well.
	 */
	private static void waitForCount(final ListView list, final int count) {
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	/**
	 * All three events share one down time, so the view reads them as a single gesture. The move
	 * comes at +50 ms and the up at +100 ms, both at toY, so the drag covers toY - fromY pixels:
	 * 1995 for the call in the test.
	 */
	private static void pull(View view, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void pagesThroughTheFeedRefreshesItAndSwitchesFeeds() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "News");
		waitForText(activity, "Roast 30: Ethiopia Yirgacheffe");
		ListView list = shownList(activity);
		assertEquals("the first page", 25, list.getAdapter().getCount());

		// scrolling to the end loads the next items
		list.setSelection(24);
		// Selecting index 24, the 25th and last row, reaches the end. The count of 30 means the
		// next page added 5 rows, the last at index 29.
		waitForCount(list, 30);
		assertEquals("Roast 1: Sumatra Mandheling",
				((com.zalnovio.app.pages.blog.data.IBlogPageData.IBlogFeedItemData) list.getAdapter().getItem(29)).getTitle());

		// pulling the list down from its top reloads the first page
		list.setSelection(0);
		// Runs the main looper's pending work so the jump to the top has taken effect before the
		// pull starts from there.
		shadowOf(Looper.getMainLooper()).idle();
		pull(list, 5, 2000);
		// A count back at 25 shows that the refresh replaced the list with the first page instead
		// of adding to it.
		waitForCount(list, 25);

		tap(activity, "Recipes");
		waitForText(activity, "Cardamom buns");
		tap(activity, "Tastings");
		waitForText(activity, "Nothing here yet");
		assertTrue(screenText(activity).contains("Tastings"));
	}
}
