/*
 * Covers the shops page: its order before and after the device reports a location, the distance
 * sort asked for without a location, and one branch's details. nameAt reads the adapter's data
 * items rather than drawn rows, so order checks do not depend on which rows are on screen.
 * Location and dialog steps go through Robolectric's shadows, and a started intent is read right
 * after the tap that starts it.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;
import com.zalnovio.app.pages.branches.data.IBranchesPageData.IBranchesFeedItemData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class BranchesTest extends AppTestCase {

	private static String nameAt(ListView list, int position) {
		// Adapter positions count header rows first, so position 0 here is the first branch,
		// whatever the number of headers.
		return ((IBranchesFeedItemData) list.getAdapter().getItem(position + list.getHeaderViewsCount())).getName();
	}

	@Test
	public void listsInPublisherOrderThenNearestFirstOnceTheDeviceHasALocation() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Shops");
		// The branch count only shows once the feed has loaded, so the list is ready after this
		// wait.
		waitForText(activity, "3 branches");
		ListView list = shownList(activity);
		assertEquals("Market Stall", nameAt(list, 0));
		assertTrue("open all day, every day", screenText(activity).contains("Open now"));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.80);
		here.setLongitude(-1.11);
		here.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The simulated fix reaches the app's location listeners; the wait below shows that
		// distances are computed and the list re-sorted.
		shadowOf(locationManager).simulateLocation(here);
		waitForText(activity, "0.2 km");
		assertEquals("Harbour Café", nameAt(list, 0));
		assertEquals("Station Kiosk", nameAt(list, 1));
		assertEquals("no coordinates: last", "Market Stall", nameAt(list, 2));
		// Some line holds only a distance from 100.0 to 109.9 km, with optional leading spaces;
		// "(?s)" lets ".*" run across line breaks.
		assertTrue(screenText(activity).matches("(?s).*\\n *10\\d\\.\\d km\\n.*"));
	}

	@Test
	public void sortingByDistanceWithoutALocationOffersTheLocationSettings() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Shops");
		waitForText(activity, "3 branches");
		tap(activity, "Sort");
		// The latest popup is the sort menu just opened; item 1 is the distance sort.
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("Nearest first", menu.getMenu().getItem(1).getTitle().toString());
		// Calls the menu's listener with item 1, which is what choosing that item does.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));

		// With no location known, choosing the distance sort opens this dialog instead of sorting.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location unknown", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so that whatever the positive button posted has happened
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void detailsShowHoursLinksAndDirections() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Shops");
		waitForText(activity, "3 branches");
		ListView list = shownList(activity);
		// Position 2 after the headers is the third branch in the list's order at this point,
		// which is publisher order since no location was given.
		list.performItemClick(null, 2 + list.getHeaderViewsCount(), 0);
		waitForText(activity, "Book a table");
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.buttons_layout);
		// getCurrent takes the background's drawable for the present state; its first layer is a
		// gradient shape whose fill is the accent under test.
		int barColor = ((GradientDrawable) ((LayerDrawable) bar.getBackground().getCurrent()).getDrawable(0)).getColor().getDefaultColor();
		assertEquals("white on the accent", "#FFFFFF on #FF8F00", String.format("#%06X on #%06X",
				((TextView) bar.getChildAt(0)).getCurrentTextColor() & 0xFFFFFF, barColor & 0xFFFFFF));
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Our first café, by the water"));
		// The week's hours stay collapsed until the opening hours row is tapped.
		assertTrue(screen, !screen.contains("Saturday"));
		tap(activity, "Opening hours");
		waitForText(activity, "Saturday");
		assertTrue(screenText(activity).contains("07 : 00 - 12 : 00\n"));

		tap(activity, "Book a table");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://zalnovio.example/book/harbour", browser.getStringExtra(InternalBrowserActivity.URL));
		tap(activity, "Call");
		Intent dialer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dialer.getAction());
		assertEquals("tel:+15550142", dialer.getDataString());
		// Tapping the address starts a directions intent whose destination is the address text,
		// spaces left unescaped.
		tap(activity, "1 Harbour Road, Portsmouth");
		assertEquals("http://maps.google.com/maps?f=d&daddr=1 Harbour Road, Portsmouth",
				shadowOf(activity).getNextStartedActivity().getData().toString());
	}
}
