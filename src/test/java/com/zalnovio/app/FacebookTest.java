/*
 * Checks the wall page: the header's page facts, a post's like and comment counts, and that liking
 * and commenting controls are absent, then the intents a photo tap and a link tap start, and a
 * post's comments page. On a tablet the first post's comments open by themselves beside the wall.
 * Each tap that starts an activity is followed at once by reading its intent.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class FacebookTest extends AppTestCase {

	@Test
	public void showsTheWallOpensAPhotoALinkAndAPostsComments() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Facebook");
		waitForText(activity, "Cardamom buns, fresh out of the oven at 7:30");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Coffee shop"));
		assertTrue(screen, screen.contains("1,280"));
		assertTrue(screen, screen.contains("42 likes"));
		assertTrue(screen, screen.contains("2 comments"));
		// No "Like" text anywhere means the like and comment controls are hidden for this wall.
		assertFalse("liking and commenting are off", screen.contains("Like"));

		activity.findViewById(R.id.facebook_list_item_photo).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zalnovio.app.gallery.PhotoGalleryActivity", gallery.getComponent().getClassName());
		// The gallery gets the photo's one image address and the post's text as its share text, as
		// string array extras.
		assertArrayEquals(new String[] {"http://127.0.0.1:8765/images/about.png"}, gallery.getStringArrayExtra("ImageUrls"));
		assertEquals("Fresh cardamom buns", gallery.getStringArrayExtra("ShareInfoTexts")[0]);

		tap(activity, "Harbour guide: where to drink coffee");
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://zalnovio.example/press/harbour-guide", link.getDataString());

		// the header is the list's first row
		ListView list = shownList(activity);
		// Row 1 is the first post, clicked with its own drawn view.
		list.performItemClick(list.getChildAt(1), 1, 0);
		waitForText(activity, "Saving one for me tomorrow!");
		assertTrue(screenText(activity), screenText(activity).contains("Best buns in town."));
		waitForText(activity, "43 likes"); // the likes service's total, loaded beside the comments
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void showsThePostsCommentsBesideTheWallOnATablet() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Facebook");
		// the first post opens by itself in the side pane
		waitForText(activity, "Saving one for me tomorrow!");
		assertTrue("the wall stays", screenText(activity).contains("Coffee shop"));
		// The side pane is on screen alongside the wall, not in place of it.
		assertTrue(activity.findViewById(R.id.detail_content).isShown());
	}
}
