/*
 * Runs the sample app in four navigation styles. Each style is a ConduitApplication subclass that
 * appends "-nav" and its style number to the app id before the engine starts, and @Config picks
 * the subclass for each test. The tests cover the grid's back to home and then exit, the list's
 * back to home, the sliding menu's drawer from the header and on the back key, and the dynamic
 * grid's tile layout in portrait and landscape. settle draws the screen and runs pending
 * main-thread work so slides reach their end, and pressBack sends a key down and up through the
 * activity.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.views.TwoWayGridView.TwoWayGridView;


import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The sample app in each navigation style: the app built for the backend's app "<appId>-nav<N>", the sample app
 * with navigation.type N.
 */
public class NavigationStylesTest extends AppTestCase {

	/**
	 * Subclasses differ only in the style number they return.
	 */
	public abstract static class StyledApp extends ConduitApplication {

		/**
		 * Returns one of INavigationProvider's navigation constants.
		 */
		abstract int style();

		@Override
		protected void initialAppEngine() {
			// Must run before super.initialAppEngine so that the engine starts with the styled app
			// id.
			Injector.getInstance().inject(IAppData.class).setAppId(getString(R.string.app_id) + "-nav" + style());
			super.initialAppEngine();
		}
	}

	public static class GridApp extends StyledApp {
		@Override
		int style() {
			return INavigationProvider.NAVIGATION_GRID;
		}
	}

	public static class ListApp extends StyledApp {
		@Override
		int style() {
			return INavigationProvider.NAVIGATION_LIST;
		}
	}

	public static class SlidingMenuApp extends StyledApp {
		@Override
		int style() {
			return INavigationProvider.NAVIGATION_SLIDING_MENU;
		}
	}

	public static class DynamicGridApp extends StyledApp {
		@Override
		int style() {
			return INavigationProvider.NAVIGATION_DYNAMIC_GRID;
		}
	}

	/** Lets time pass with the screen drawn, as a device does: the drawer's slide runs to its end */
	private static void settle(ConduitFragAct activity) {
		// Draws the activity first, then idles the main looper so that posted animation frames
		// run.
		picture(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the back key (down and up) through the activity's window, as a device does */
	private static void pressBack(ConduitFragAct activity) {
		// Going through dispatchKeyEvent reaches the window's key handling, unlike calling
		// onBackPressed directly.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	@Config(application = GridApp.class)
	public void gridOpensAPageBackReturnsHomeAndBackAgainCloses() {
		ConduitFragAct activity = AndroidHost.launch();
		waitForText(activity, "About");
		tap(activity, "About");
		waitForText(activity, "Opening hours");

		// Back from a page returns to the grid home without finishing the activity.
		activity.onBackPressed();
		waitForText(activity, "News");
		assertFalse(screenText(activity).contains("Opening hours"));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// On the home grid, back finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(application = ListApp.class)
	public void listOpensAPageAndBackReturnsHome() {
		ConduitFragAct activity = AndroidHost.launch();
		waitForText(activity, "News");
		tap(activity, "News");
		waitForText(activity, "Roast 30: Ethiopia Yirgacheffe");

		// In the list style, back returns to the home list, whose Call Us row shows.
		activity.onBackPressed();
		waitForText(activity, "Call Us");
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(application = SlidingMenuApp.class)
	public void slidingMenuOpensFromTheHeaderPicksAPageAndOpensOnBack() {
		ConduitFragAct activity = AndroidHost.launch();
		waitForText(activity, "Opening hours");
		// The drawer is the content container's parent, and its child 1 is the panel holding the
		// menu list.
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.application_content).getParent();
		ListView menu = (ListView) drawer.getChildAt(1).findViewById(android.R.id.list);
		// The menu has one row per page of the app.
		assertEquals(Injector.getInstance().inject(IAppData.class).getPages().size(), menu.getCount());
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

		// In this style the header's back area opens the drawer.
		activity.findViewById(R.id.back_area).performClick();
		settle(activity);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals("News", ((TextView) menu.getChildAt(2).findViewById(R.id.list_item_text)).getText().toString());
		// Row 2 is News; picking it opens the feed and closes the drawer.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		waitForText(activity, "Roast 30: Ethiopia Yirgacheffe");
		settle(activity);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

		// The first back, with a page shown, opens the drawer again instead of leaving.
		pressBack(activity);
		settle(activity);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		assertFalse(activity.isFinishing());
		assertFalse(shadowOf(activity).isTaskMovedToBack());

		// exit method 2: back again leaves the app
		pressBack(activity);
		// The second back moves the task to the background rather than finishing the activity.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	@Config(application = DynamicGridApp.class)
	public void dynamicGridLaysTheTilesOutByThePresetUnderTheCarousel() {
		ConduitFragAct activity = AndroidHost.launch();
		waitForText(activity, "Call Us");
		TwoWayGridView grid = (TwoWayGridView) activity.findViewById(R.id.grid_view);
		// the portrait preset, drawn for 320 reference pixels, on the 360 pixels wide grid: ratio 1.125
		// the tiles take the preset's sizes from the layout that follows the first drawing
		settle(activity);
		// The grid takes the full 360 pixel width that the 1.125 ratio is derived from.
		assertEquals(360, grid.getWidth());
		View about = grid.getChildAt(0), call = grid.getChildAt(1), news = grid.getChildAt(2);
		// (360 - 9 - 9 - 6) / 2 = 168: the width less both side margins and the gap, halved.
		assertEquals("two columns between margins of 9 and 6 apart", (360 - 9 - 9 - 6) / 2, about.getWidth());
		// 96 * 1.125 = 108 pixels tall.
		assertEquals((int) (96 * 1.125), about.getHeight());
		assertEquals(9, about.getLeft());
		assertEquals(6, call.getLeft() - about.getRight());
		// 12 * 1.125 = 13.5, which lands as 13 pixels between the rows.
		assertEquals("rows 12 * 1.125 apart", 13, news.getTop() - about.getBottom());
		assertEquals(about.getTop(), call.getTop());

		ViewGroup module = (ViewGroup) activity.findViewById(R.id.container);
		// The carousel module is (int) (150 * 1.125) = 168 pixels tall.
		assertEquals((int) (150 * 1.125), module.getHeight());
		ViewPager carousel = (ViewPager) module.findViewById(R.id.pager);
		assertEquals("two images and a copy at each end", 4, carousel.getAdapter().getCount());
		// It starts on item 1, the first real image, just after the leading copy.
		assertEquals(1, carousel.getCurrentItem());
		// the dark icons show on their tiles' icon squares
		assertShows(picture(activity), call.findViewById(R.id.icon));

		tap(activity, "News");
		waitForText(activity, "Roast 30: Ethiopia Yirgacheffe");
	}

	@Test
	@Config(application = DynamicGridApp.class, qualifiers = "+land")
	public void dynamicGridInLandscapeScrollsSidewaysInTheLandscapePresetsTwoRowsWithoutTheModule() {
		ConduitFragAct activity = AndroidHost.launch();
		waitForText(activity, "Call Us");
		settle(activity);
		TwoWayGridView grid = (TwoWayGridView) activity.findViewById(R.id.grid_view);
		// the landscape preset is drawn for 320 reference pixels of height
		double ratio = grid.getHeight() / 320.0;
		int margin = (int) (8 * ratio);
		View about = grid.getChildAt(0), call = grid.getChildAt(1), news = grid.getChildAt(2);
		assertEquals((int) (130 * ratio), about.getWidth());
		// Two rows share the height with three margins: above, between and below.
		assertEquals((grid.getHeight() - 3 * margin) / 2, about.getHeight());
		assertEquals("the second page under the first", about.getLeft(), call.getLeft());
		assertEquals(margin, call.getTop() - about.getBottom());
		assertEquals("the third page beside the first", about.getTop(), news.getTop());
		assertEquals(margin, news.getLeft() - about.getRight());
		// The carousel module has no height in landscape.
		assertEquals(0, activity.findViewById(R.id.container).getHeight());
	}

	@Test
	@Config(application = SlidingMenuApp.class)
	public void slidingMenuKeepsTheShownPageCheckedWhenThePickedOneOpensNoPage() {
		ConduitFragAct activity = AndroidHost.launch();
		waitForText(activity, "Opening hours");
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.application_content).getParent();
		ListView menu = (ListView) drawer.getChildAt(1).findViewById(android.R.id.list);
		activity.findViewById(R.id.back_area).performClick();
		settle(activity);

		// Call Us dials the number and shows no page
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		// Call Us opened no page, so the checked row stays 0 and the previous page is still shown.
		assertEquals(0, menu.getCheckedItemPosition());
		assertTrue(screenText(activity).contains("Opening hours"));
	}
}
