/*
 * Exercises the Twitter page on launched activities: the timeline with its header, paging and tag
 * search, one tweet's details with follow and share, and the links inside a tweet's text.
 * openTimeline launches and waits for a known tweet. row finds a list child by the start of its
 * tweet text. tapLink finds the LinkedText span covering an exact string and calls its click
 * directly.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovio.app.Analytics.UsageAnalyticsCacheManager;
import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;
import com.zalnovio.app.pages.LinkedText;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TwitterTest extends AppTestCase {

	private static ConduitFragAct openTimeline() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Tweets");
		// Waiting for a known tweet means every test starts on a loaded timeline.
		waitForText(activity, "Tasting note 3: a clean cup with a long finish.");
		return activity;
	}

	/** The row of the shown list that shows that tweet's text */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a description view give null and are skipped.
			TextView description = (TextView) list.getChildAt(i).findViewById(R.id.twitter_list_item_description);
			// A prefix of the tweet is enough, and the first matching child wins.
			if (description != null && description.getText().toString().startsWith(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("No row for " + text);
	}

	/** Taps the link of the text view that shows that text */
	private static void tapLink(TextView view, String text) throws InterruptedException {
		Thread.sleep(350); // a link answers one tap in 300 ms
		Spanned spanned = (Spanned) view.getText();
		for (LinkedText link : spanned.getSpans(0, spanned.length(), LinkedText.class)) {
			// A span is used only when the text it covers equals the given text exactly.
			if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equals(text)) {
				link.onClick(view);
				return;
			}
		}
		throw new AssertionError("No link " + text + " in " + spanned);
	}

	@Test
	public void timelineShowsItsHeaderAndPagesOnAndTheSearchFeedItsTag() {
		ConduitFragAct activity = openTimeline();
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Zalnovio Café\n"));
		assertTrue(screen, screen.contains("@zalnoviocafe"));
		assertTrue(screen, screen.contains("1,200") && screen.contains("Followers") && screen.contains("342"));
		// a feed thumbnail's frame darkens while it is pressed
		View frame = activity.findViewById(R.id.imageFrame);
		int[] at = new int[2];
		frame.getLocationInWindow(at);
		// The pixel at the frame's top-left corner, read before the press.
		int shown = picture(activity).getPixel(at[0], at[1]);
		long now = SystemClock.uptimeMillis();
		((View) frame.getParent().getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, 4, 0));
		assertNotEquals(shown, picture(activity).getPixel(at[0], at[1]));
		((View) frame.getParent().getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 4, 4, 0));

		// the header and 25 tweets, then the last 2 when the list reaches its end
		final ListView list = shownList(activity);
		// 26 entries: the header and 25 tweets.
		assertEquals(26, list.getAdapter().getCount());
		// Selecting the last entry, at position 25, reaches the list's end, after which the count
		// grows by 2 to 28.
		list.setSelection(25);
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 28;
			}
		});

		tap(activity, "#espresso");
		waitForText(activity, "Best #espresso in Portsmouth is at Zalnovio");
		screen = screenText(activity);
		assertTrue(screen, screen.contains("Ada Lake") && screen.contains("@adalake"));
	}

	@Test
	public void aTweetShowsItsDetailsSharesAndFollows() {
		ConduitFragAct activity = openTimeline();
		ListView list = shownList(activity);
		list.performItemClick(row(list, "Cardamom buns"), 2, 0);
		waitForText(activity, "Retweeted by");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Cardamom buns are back on the counter this morning, see https://zalnovio.example/buns"));
		assertTrue(screen, screen.contains("harbourroasters") && screen.contains("1,200"));
		assertFalse("the list is left", screen.contains("Tasting note 3:"));

		tap(activity, "Follow");
		Intent follow = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, follow.getAction());
		assertEquals("http://twitter.com/zalnoviocafe", follow.getDataString());

		tap(activity, "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent, and that intent's text carries the tweet's link.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://twitter.example/zalnoviocafe/t2"));

		// the retweeter's name opens that user's timeline
		tap(activity, "harbourroasters");
		waitForText(activity, "Green beans from Huila arrived at the harbour today.");
		assertTrue(screenText(activity).contains("Harbour Roasters"));
	}

	@Test
	public void linksInATweetOpenTheirFeedsOrTheBrowser() throws Exception {
		ConduitFragAct activity = openTimeline();
		TextView tweet = (TextView) row(shownList(activity), "Roast 30 is out").findViewById(R.id.twitter_list_item_description);
		// The text reads as plain tweet text, with the links laid over it as spans.
		assertEquals("Roast 30 is out, roasted with @harbourroasters: https://zalnovio.example/roast-30 #espresso", tweet.getText().toString());

		tapLink(tweet, "@harbourroasters");
		waitForText(activity, "Green beans from Huila arrived at the harbour today.");
		assertFalse(screenText(activity).contains("Tasting note 3:"));
		activity.onBackPressed();
		waitForText(activity, "Tasting note 3:");
		// back on the timeline, its feed's thumbnail shows the feed's icon (96 px)
		ImageView thumbnail = (ImageView) activity.findViewById(R.id.feed_thumbnails).findViewById(R.id.image);
		// The icon shows up later, so the test waits for a bitmap before reading its width.
		AndroidHost.waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
		assertEquals(96, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		// The tweet view found before the back press is used again for the tag link.
		tapLink(tweet, "#espresso");
		// The tag's feed is showing once its result is on screen and the timeline's tweet is gone.
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String screen = screenText(activity);
				return screen.contains("Ada Lake") && !screen.contains("Tasting note 3:");
			}
		});
		activity.onBackPressed();
		waitForText(activity, "Tasting note 3:");

		// a web link opens the internal browser, and the view is reported for the tweet of the link
		TextView second = (TextView) row(shownList(activity), "Cardamom buns").findViewById(R.id.twitter_list_item_description);
		tapLink(second, "https://zalnovio.example/buns");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://zalnovio.example/buns", browser.getStringExtra(InternalBrowserActivity.URL));
		JSONArray usages = UsageAnalyticsCacheManager.getInstance().getAllUsages();
		JSONObject view = usages.getJSONObject(usages.length() - 1);
		// The last usage recorded is for this link, with event type 14 and the id of the tweet
		// that holds it.
		assertEquals(14, view.getInt("eventType"));
		assertEquals("t2", view.getJSONObject("meta").getString("itemId"));
	}
}
