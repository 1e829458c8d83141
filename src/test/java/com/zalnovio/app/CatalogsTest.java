/*
 * Walks the bakery catalog from category to item, then checks the item's price fields, that its
 * email and link buttons are drawn with real content, and the intents their taps start; a tablet
 * layout and the search box are covered too. text reads a TextView by id, and waitForPrice polls
 * the cents field, which on the tablet shows whichever item was last tapped beside the list. Each
 * tap that starts an activity is followed at once by reading its intent.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class CatalogsTest extends AppTestCase {

	private static String text(ConduitFragAct activity, int id) {
		// Throws if that id is not in the window, since findViewById then returns null;
		// waitForPrice checks for null before calling this.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensACategoryAndAnItemWithItsPriceAndBuyLink() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Bakery");
		waitForText(activity, "Baked every morning");
		assertTrue(screenText(activity).contains("Our menu"));
		// The first category, after the list's header rows.
		openRow(activity, 0);
		waitForText(activity, "Cortado");
		assertTrue(screenText(activity).contains("$3.05"));

		// Then the first item of that category, which opens its details page.
		openRow(activity, 0);
		waitForText(activity, "Buy now");
		// The price shown as $3.05 in the list is split into whole units, cents and currency, here
		// "3", "05" and "$".
		assertEquals("3", text(activity, R.id.catalog_item_details_price_value));
		assertEquals("05", text(activity, R.id.catalog_item_details_price_cents));
		assertEquals("$", text(activity, R.id.catalog_item_details_price_currency));
		// One picture is drawn and shared by both checks, after the page transitions have run.
		Bitmap picture = picture(activity);
		assertShows(picture, activity.findViewById(R.id.catalog_item_details_email));
		assertShows(picture, activity.findViewById(R.id.catalog_item_details_link));
		tap(activity, "Buy now");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://zalnovio.example/shop/flat-white", browser.getStringExtra(InternalBrowserActivity.URL));
		activity.findViewById(R.id.catalog_item_details_email).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:orders@zalnovio.example", mail.getDataString());
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void onATabletAnItemChosenBesideAnotherOpensItsBuyLink() {
		final ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Bakery");
		waitForText(activity, "Baked every morning");
		openRow(activity, 0);
		waitForText(activity, "Cortado");
		// On the tablet the first item shows in the pane beside the list with cents 50 and no buy
		// button; the second, tapped next, has one.
		tap(activity, "Cortado");
		waitForPrice(activity, "50");
		assertFalse(screenText(activity).contains("Buy now"));
		tap(activity, "Flat white");
		waitForPrice(activity, "05");
		tap(activity, "Buy now");
		assertEquals("https://zalnovio.example/shop/flat-white",
				shadowOf(activity).getNextStartedActivity().getStringExtra(InternalBrowserActivity.URL));
	}

	private static void waitForPrice(final ConduitFragAct activity, final String cents) {
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check keeps the poll from throwing before the detail pane has been
				// added.
				return activity.findViewById(R.id.catalog_item_details_price_cents) != null
						&& cents.equals(text(activity, R.id.catalog_item_details_price_cents));
			}
		});
	}

	@Test
	public void searchesTheCollection() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Bakery");
		waitForText(activity, "Baked every morning");
		((EditText) activity.findViewById(R.id.catalog_search_text)).setText("cortado");
		// The search runs from a click on the button's layout, not from the keyboard's action.
		activity.findViewById(R.id.catalog_search_btn_layout).performClick();
		waitForText(activity, "Espresso cut with a little warm milk");
		ListView list = shownList(activity);
		// Exactly one result row, counting adapter items minus the header rows.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}
}
