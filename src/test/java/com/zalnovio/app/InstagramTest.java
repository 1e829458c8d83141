/*
 * Walks the Instagram page: the account's photo grid and counters, its followers list and one
 * follower's own grid, then a single photo with its likers and commenters. Each step taps visible
 * text or a list or grid position, then waits for text on the next screen. shownGrid is called
 * with the number of photos expected on screen.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;

public class InstagramTest extends AppTestCase {

	@Test
	public void showsTheUsersPhotosAndFollowersAndAFollowersPhotos() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Instagram"); // the café's account, zalnovio.cafe: a name with a dot
		waitForText(activity, "followers");
		// a photo without any image is left out
		shownGrid(activity, GridView.class, 2);
		String screen = screenText(activity);
		// (?s) lets .* run across the line breaks between the profile's views, and \s+ accepts any
		// whitespace between each number and its label.
		assertTrue(screen, screen.matches("(?s).*2\\s+photos\\s+2\\s+followers\\s+1\\s+following.*"));

		tap(activity, "followers");
		waitForText(activity, "tom.reyes");
		assertTrue(screenText(activity).contains("mara.roasts"));

		ListView list = shownList(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForText(activity, "Mara Lind");
		shownGrid(activity, GridView.class, 1);
	}

	@Test
	public void opensAPhotoWithItsLikersAndCommenters() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Instagram");
		GridView grid = shownGrid(activity, GridView.class, 2);
		// the 2nd cell after the header row's cells
		grid.performItemClick(null, grid.getNumColumns() + 1, 0);
		waitForText(activity, "Monday roast");
		activity.onBackPressed();
		grid = shownGrid(activity, GridView.class, 2);
		// With the header row's cells counted first, numColumns is the first photo cell, the one
		// before the cell opened above.
		grid.performItemClick(null, grid.getNumColumns(), 0);
		waitForText(activity, "A rosetta on a flat white");
		assertTrue(screenText(activity).contains("1 comments"));

		tap(activity, "2 likes");
		waitForText(activity, "tom.reyes");
		assertTrue(screenText(activity).contains("Mara Lind"));
		// a liker's photos
		ListView likers = shownList(activity);
		likers.performItemClick(likers.getChildAt(0), 0, 0);
		shownGrid(activity, GridView.class, 1);
		assertTrue(screenText(activity).contains("Mara Lind"));

		// The first back leaves the liker's grid for the likers list, and the second returns to
		// the photo with its comment count.
		activity.onBackPressed();
		activity.onBackPressed();
		waitForText(activity, "1 comments");
		tap(activity, "1 comments");
		waitForText(activity, "So smooth!");
	}
}
