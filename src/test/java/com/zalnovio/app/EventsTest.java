/*
 * Checks that the calendar page lists upcoming events soonest first, that the past events sit on a
 * second pager tab, and that an event's details add it to the calendar with its title and place.
 * items reads the adapter's event titles after the header rows, so the order check does not depend
 * on which rows are drawn.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.pages.events.data.IEventsPageData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventsTest extends AppTestCase {

	private static String items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		// Starts at the header count so that header rows, which are not event items, are never
		// cast.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			items.add(((IEventsPageData.IEventsFeedItemData) list.getAdapter().getItem(i)).getTitle());
		}
		return items.toString();
	}

	@Test
	public void listsUpcomingAndPastEventsAndAddsOneToTheCalendar() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Calendar");
		waitForText(activity, "Cupping morning");
		assertTrue(screenText(activity).contains("10:00 - 12:00 (GMT+1)"));
		ListView list = shownList(activity);
		assertEquals("upcoming, soonest first", "[Latte art class, Cupping morning]", items(list));
		// The second event row after the headers, which the order above makes the cupping morning.
		View cupping = list.getChildAt(list.getHeaderViewsCount() + 1);
		assertEquals("its ticket URL", View.VISIBLE, cupping.findViewById(R.id.item_ticket_image).getVisibility());
		tap(activity, "Past");
		waitForText(activity, "Harvest party");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.feed_pager);
		// The Past tab is page 1 of the feed pager.
		assertEquals(1, pager.getCurrentItem());
		// Relies on the pager's child 1 being the Past page, whose own list holds only past
		// events.
		assertEquals("[Harvest party]", items((ListView) pager.getChildAt(1).findViewById(R.id.adapter_view)));

		tap(activity, "Upcoming");
		// list is still the upcoming list found earlier; position 1 after its headers is the
		// cupping morning, as the order check showed.
		list.performItemClick(null, 1 + list.getHeaderViewsCount(), 0);
		waitForText(activity, "Add to calendar");
		assertTrue(screenText(activity).contains("Taste five new coffees with our roaster."));
		tap(activity, "Add to calendar");
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Cupping morning", calendar.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Harbour Café", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
	}
}
