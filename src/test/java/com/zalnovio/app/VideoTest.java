/*
 * Robolectric tests that launch the app, open the Videos tab and drive it with inherited helpers
 * such as tap, waitForText, screenText and shownList. The phone test follows one video from the
 * list into its detail view, then checks the play intent, the description link into the in-app
 * browser and the share chooser. Two tablet tests enter through the channels grid and check the
 * detail's strip of more videos from the same channel. Each getNextStartedActivity call takes the
 * next started intent off Robolectric's queue, so each check reads only the intent from the click
 * just before it.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.views.TwoWayGridView.TwoWayGridView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class VideoTest extends AppTestCase {

	@Test
	public void aChannelsVideoShowsItsDetailsPlaysAndShares() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Videos");
		waitForText(activity, "Roasting Yirgacheffe");
		String screen = screenText(activity);
		// Passing the screen text as the message prints everything shown when the check fails.
		assertTrue(screen, screen.contains("2:05") && screen.contains("1,234 views"));

		ListView list = shownList(activity);
		// Opens the first row, position 0 with id 0, which is the video checked above.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForText(activity, "by Zalnovio Café");
		screen = screenText(activity);
		assertTrue(screen, screen.contains("Roasting Yirgacheffe"));
		// The escape is a bullet that separates the channel from the view count.
		assertTrue(screen, screen.contains("by Zalnovio Café \u2022 1,234 views"));

		activity.findViewById(R.id.video).findViewById(R.id.image).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://video.example/watch?v=v1", play.getDataString());

		TextView description = (TextView) activity.findViewById(R.id.video).findViewById(R.id.description);
		Spanned text = (Spanned) description.getText();
		// Calls the first LinkedText span's click directly, as a tap on the link in the
		// description would.
		text.getSpans(0, text.length(), LinkedText.class)[0].onClick(description);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://zalnovio.example/v1", browser.getStringExtra(InternalBrowserActivity.URL));

		Intent chooser = shareChooser(activity);
		assertNotNull("a share action", chooser);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://video.example/watch?v=v1"));
	}

	/** Presses the header's actions until one opens the share chooser */
	private static Intent shareChooser(ConduitFragAct activity) {
		// Each click's started intent is taken off the queue, so intents from actions that are not
		// the chooser are dropped. The method returns null when no action starts a chooser.
		ViewGroup actions = (ViewGroup) activity.findViewById(R.id.actions_container);
		for (int i = 0; i < actions.getChildCount(); i++) {
			actions.getChildAt(i).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
				return started;
			}
		}
		return null;
	}

	@Test
	@Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
	public void onATabletTheChannelsOverviewLeadsToAVideoWithMoreFromItsChannel() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Videos");
		waitForText(activity, "Brewing");
		assertTrue(screenText(activity).contains("Roasting"));
		// each channel shows its videos' thumbnails
		final GridView channels = (GridView) activity.findViewById(R.id.video_channels_grid);
		// Waits until the second channel's thumbnail row has children before tapping that channel.
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) channels.getChildAt(1).findViewById(R.id.video_channel_images)).getChildCount() > 0;
			}
		});
		channels.performItemClick(channels.getChildAt(1), 1, 1);
		waitForText(activity, "Latte art in one take");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Pour-over at home") && screen.contains("4:05"));
		// A missing duration of -1 seconds would format as "0:-1", so the test expects no duration
		// at all.
		assertFalse("no duration rather than a wrong one", screen.contains("0:-1"));

		ListView list = shownList(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForText(activity, "More from Brewing");
		View video = activity.findViewById(R.id.video);
		TextView description = (TextView) video.findViewById(R.id.description);
		assertTrue(description.getText().toString().contains("https://zalnovio.example/v3"));

		// the strip's other video takes the place of the shown one, without the first one's description
		TwoWayGridView more = (TwoWayGridView) activity.findViewById(R.id.adapter_view);
		// The strip holds four videos from the channel.
		assertEquals(4, more.getChildCount());
		// Tapping the second item replaces the detail in place rather than opening a new screen,
		// so the same title, description and image views are checked afterwards.
		more.getChildAt(1).performClick();
		assertEquals("Latte art in one take", ((TextView) video.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, description.getVisibility());
		video.findViewById(R.id.image).performClick();
		assertEquals("https://video.example/watch?v=v4", shadowOf(activity).getNextStartedActivity().getDataString());
		// nor views it has none of, nor a share of the first one
		screen = screenText(activity);
		// (?s) lets the dot match newlines so the whole multi-line text is searched, and \b keeps
		// counts such as "10 views" from matching.
		assertFalse(screen, screen.matches("(?s).*\\b0 views.*"));
		// Null means no header action still shares the video shown before.
		assertNull("no share of the video shown before", shareChooser(activity));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void theStripOfMoreFromTheChannelShowsTheOpenedVideo() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Videos");
		waitForText(activity, "Brewing");
		GridView channels = (GridView) activity.findViewById(R.id.video_channels_grid);
		channels.performItemClick(channels.getChildAt(1), 1, 1);
		waitForText(activity, "Cleaning the grinder");
		ListView list = shownList(activity);
		// Opens the fourth video, at position 3, so the strip must scroll to reach it.
		list.performItemClick(list.getChildAt(3), 3, 3);
		waitForText(activity, "More from Brewing");
		TwoWayGridView more = (TwoWayGridView) activity.findViewById(R.id.adapter_view);
		View opened = more.getChildAt(3);
		// The strip shows the range from scrollY to scrollY plus its height, and the opened
		// video's top and bottom must both lie inside that range.
		assertTrue("scrolled to " + more.getScrollY() + " of the strip's " + more.getHeight() + ", the video at " + opened.getTop(),
				opened.getTop() >= more.getScrollY() && opened.getBottom() <= more.getScrollY() + more.getHeight());
	}
}
