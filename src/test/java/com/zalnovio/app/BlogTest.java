/*
 * Opens the news page and its first post, checks the post's title and HTML body, then the intents
 * its original-post link and its share button start. getNextStartedActivity hands out started
 * intents one at a time in order, so each tap is followed at once by reading its own intent.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;

import org.junit.Test;

public class BlogTest extends AppTestCase {

	@Test
	public void opensAPostWithItsOriginalAndShare() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "News");
		waitForText(activity, "Roast 30: Ethiopia Yirgacheffe");
		assertTrue(screenText(activity).contains("This week's single origin is Ethiopia Yirgacheffe, roasted on Monday."));

		ListView list = shownList(activity);
		// Position 0 with no header offset added, unlike openRow, so this clicks whatever row the
		// list has first.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForText(activity, "View original post");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Roast 30: Ethiopia Yirgacheffe"));
		assertTrue(screen, screen.contains("Show on map"));
		WebView body = (WebView) activity.findViewById(R.id.blog_detail_page_description);
		// The body is HTML loaded into a WebView, which the screen text does not include, so its
		// words are read from the last data loaded.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("tastes of jasmine and lemon"));

		tap(activity, "View original post");
		Intent original = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), original.getComponent().getClassName());
		// The original post opens in the app's own browser activity, with the address passed as an
		// extra rather than as the intent's data.
		assertEquals("https://zalnovio.example/blog/roast-30", original.getStringExtra(InternalBrowserActivity.URL));

		tap(activity, "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://zalnovio.example/blog/roast-30"));
	}
}
