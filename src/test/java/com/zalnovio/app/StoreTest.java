/*
 * Robolectric tests that run the launched app through the shop: browsing, sorting and searching a
 * category, choosing variants and editing the cart, checking out against the test backend, and
 * opening a cart that holds a line the shop lacks. The tests tap by visible text, wait for text
 * and read the screen through AppTestCase helpers, and check cart totals as shown. The static
 * helpers drive the variant dialogs, the header's action buttons, a swipe gesture and the payment
 * page: checkout fetches that page from the backend and hands its next link to the internal
 * browser's WebViewClient.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;
import com.zalnovio.app.pages.cart.CartItem;
import com.zalnovio.app.pages.cart.ICartItem;
import com.zalnovio.app.views.BadgeImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class StoreTest extends AppTestCase {

	@Test
	public void browsesACategorySortsItAndSearches() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Shop");
		waitForText(activity, "Gift card");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Coffee beans") && screen.contains("3 items") && screen.contains("$20"));
		// Mugs has no picture: the cart shows in its place
		ListView categories = shownList(activity);
		// Header rows come first, so header count plus one is the second category row, Mugs.
		assertShows(picture(activity), categories.getChildAt(categories.getHeaderViewsCount() + 1).findViewById(R.id.catalog_item_default_image));

		tap(activity, "Coffee beans");
		waitForText(activity, "Kenya Nyeri");
		// Before sorting child 1 holds Ethiopia Yirgacheffe; after sorting by highest price it
		// must hold Kenya Nyeri.
		assertEquals("Ethiopia Yirgacheffe", rowText(activity, 1));

		// the highest price first
		activity.findViewById(R.id.sort_layout).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Item 2 of the sort menu is the highest-price order, as the label checked below shows.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
		AndroidHost.waitUntil(() -> "Kenya Nyeri".equals(rowText(activity, 1)));
		assertTrue(screenText(activity).contains("Highest price"));

		// the search action opens the search field; Enter searches the shop
		actions(activity).get(0).performClick();
		EditText search = (EditText) activity.findViewById(R.id.search_text);
		search.setText("colombia");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForText(activity, "1 found");
		screen = screenText(activity);
		assertTrue(screen, screen.contains("Colombia Huila") && !screen.contains("Kenya Nyeri"));

		// a search that finds nothing says what was searched for, as typed
		search = (EditText) activity.findViewById(R.id.search_text);
		search.setText("$5 beans");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForText(activity, "Nothing matches \"$5 beans\"");
	}

	@Test
	public void addsVariantsToTheCartThenEditsAndSwipesAwayItsLines() {
		final ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Shop");
		waitForText(activity, "Gift card");
		tap(activity, "Coffee beans");
		waitForText(activity, "Kenya Nyeri");
		tap(activity, "Ethiopia Yirgacheffe");
		waitForText(activity, "Tastes of jasmine and lemon.");
		View addToCart = activity.findViewById(R.id.store_add_to_cart_button);
		assertFalse("no variant chosen yet", addToCart.isEnabled());

		// whole beans, 1 kg, twice
		chooseVariant(activity, 0, 0);
		chooseVariant(activity, 1, 1);
		assertTrue(screenText(activity).contains("$48"));
		// The plus makes the quantity 2, and the badge then reads 2, so it counts items, not
		// lines.
		tap(activity, "+");
		addToCart.performClick();
		assertEquals("2", cartAction(activity).getBadge());
		// espresso 250 g is sold out
		chooseVariant(activity, 0, 1);
		chooseVariant(activity, 1, 0);
		assertFalse(addToCart.isEnabled());
		assertTrue(screenText(activity).contains("Out of stock"));
		// whole beans 250 g, once
		chooseVariant(activity, 0, 0);
		// The quantity stays 2 after the add; minus brings it to 1, as the badge going from 2 to 3
		// shows.
		tap(activity, "-");
		addToCart.performClick();
		assertEquals("3", cartAction(activity).getBadge());

		tap(activity, "Share");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		// the cart: 2 x $48 + $14.50, tax 10 %, shipping $2 an item
		cartAction(activity).performClick();
		// 96 + 14.50 = 110.50 subtotal, 11.05 tax, 3 × $2 = 6.00 shipping, so 127.55 in all.
		waitForText(activity, "$127.55");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("$110.50") && screen.contains("$11.05") && screen.contains("$6.00"));
		assertTrue(screen, screen.contains("Grind: Whole bean, Size: 1 kg"));

		// one more 1 kg bag
		ListView lines = shownList(activity);
		// Row 0 is the 1 kg line; clicking it opens the quantity dialog.
		lines.performItemClick(lines.getChildAt(0), 0, lines.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.store_quantity_plus).performClick();
		dialog.findViewById(R.id.store_dialog_positive).performClick();
		// With three 1 kg bags: 144 + 14.50 = 158.50, tax 15.85, shipping 4 × $2 = 8.00, total
		// 182.35.
		waitForText(activity, "$182.35");
		screen = screenText(activity);
		assertTrue(screen, screen.contains("$158.50") && screen.contains("$15.85") && screen.contains("$8.00"));

		// the 250 g bag swiped aside and deleted
		lines = shownList(activity);
		View row = lines.getChildAt(1);
		swipe(row.findViewById(R.id.cart_item_swipe_layout), 300);
		// A positive translation shows the row slid right, uncovering the area behind it that the
		// next click uses to delete.
		assertTrue(row.findViewById(R.id.cart_item_root_layout).getTranslationX() > 0);
		row.findViewById(R.id.bottom_wrapper).performClick();
		// Without the 250 g bag: 144.00 + 14.40 tax + 3 × $2 shipping = 164.40.
		waitForText(activity, "$164.40");
		assertFalse(screenText(activity).contains("Size: 250 g"));
	}

	@Test
	public void checkoutEndsUnpaidAndKeepsTheCartUnlessThePaymentWasMade() throws Exception {
		final ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Shop");
		waitForText(activity, "Gift card");
		tap(activity, "Gift card");
		waitForText(activity, "Add to cart");
		tap(activity, "Add to cart");
		cartAction(activity).performClick();
		waitForText(activity, "Buy now with");

		// the payment page answers unpaid: it ends at the fail link and the cart stays
		String link = checkout(activity, false);
		assertTrue(link, link.endsWith("result=fail"));
		// The backend keeps each checkout it received; the last one must hold the gift card and
		// the payment provider's id.
		JSONArray orders = received("/kept/checkout");
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		assertEquals("g-card", order.getJSONArray("items").getJSONObject(0).getString("id"));
		assertEquals("pp-cafe", order.getJSONObject("provider").getString("providerId"));
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Gift card") && screen.contains("$20.00") && !screen.contains("Thanks for your purchase!"));

		// paid (the test's own call): the success page, and the cart is emptied
		assertTrue(checkout(activity, true).endsWith("result=success"));
		waitForText(activity, "Thanks for your purchase!");
		tap(activity, "Shop");
		waitForText(activity, "Gift card");
		// No badge means the paid checkout emptied the cart.
		assertEquals(null, cartAction(activity).getBadge());
	}

	@Test
	public void aCartLineTheShopNoLongerHasLeavesTheOtherLinesAsChosen() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Shop");
		waitForText(activity, "Gift card");
		tap(activity, "Gift card");
		waitForText(activity, "Add to cart");
		tap(activity, "Add to cart");
		// three of an item since taken out of the shop, ahead of the gift card
		@SuppressWarnings("unchecked")
		ArrayList<ICartItem> cart = (ArrayList<ICartItem>) Utils.FileManager.getObjectFromFile("cafe-shop", activity);
		CartItem gone = new CartItem();
		gone.setId("gone");
		gone.setQuantity(3);
		cart.add(0, gone);
		Utils.FileManager.saveObjectToFile("cafe-shop", cart, activity);

		cartAction(activity).performClick();
		waitForText(activity, "Buy now with");
		String screen = screenText(activity);
		// Three of the missing item at the gift card's price would give $60.00; only the gift
		// card's own $20.00 may show.
		assertTrue(screen, screen.contains("$20.00") && !screen.contains("$60.00"));
	}

	/** Taps the buy button and follows the payment page the internal browser opens to its end; returns where it ended */
	private static String checkout(ConduitFragAct activity, boolean pay) throws Exception {
		tap(activity, "Buy now with");
		// The buy button starts the internal browser with the payment address; this waits until
		// that start is recorded.
		AndroidHost.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		String url = browse.getStringExtra(InternalBrowserActivity.URL);
		if (pay) {
			// Marking the token paid on the backend before the page is fetched makes the page
			// offer the success link.
			String token = Uri.parse(url).getQueryParameter("token");
			assertEquals(200, backendPost("/store-checkout/paid/" + token, ""));
		}
		String page = backendText(url);
		// The link with id next is where the payment page ends, and its address goes to the
		// browser below.
		Matcher next = Pattern.compile("id=\"next\" href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, next.find());
		InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class, browse).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.internal_browser_webView);
		// Asks the browser's WebViewClient to handle the link as a navigation would, then runs the
		// posted work.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.group(1));
		shadowOf(Looper.getMainLooper()).idle();
		return next.group(1);
	}

	private static void chooseVariant(ConduitFragAct activity, int option, int value) {
		// Opens the option's chooser dialog, picks the value's row, confirms, and lets the change
		// apply.
		ViewGroup variations = (ViewGroup) activity.findViewById(R.id.store_item_variations);
		variations.getChildAt(option).findViewById(R.id.variant_selection_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicks the row at that position, using the position as the id too; no row view is
		// passed.
		dialog.getListView().performItemClick(null, value, value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void swipe(View view, int dx) {
		// A down, moves to half and then all of dx 50 ms apart, and an up, all at y = 10, so the
		// gesture is a purely horizontal drag.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
	}

	private static BadgeImageView cartAction(ConduitFragAct activity) {
		List<BadgeImageView> actions = actions(activity);
		// The cart is the last header action.
		return actions.get(actions.size() - 1);
	}

	/** The text of the shown list's row (after its header rows) */
	static String rowText(ConduitFragAct activity, int row) {
		ListView list = shownList(activity);
		View view = list.getChildAt(row);
		// Gives null while the list has no child at that index yet, so waitUntil can poll it.
		return view == null ? null : String.valueOf(((android.widget.TextView) view.findViewById(R.id.catalog_name)).getText());
	}

	/** The header's action buttons, in order */
	static List<BadgeImageView> actions(ConduitFragAct activity) {
		return shownViews(activity, BadgeImageView.class);
	}
}
