/*
 * Tests the ordering flow: the menu and a product's options, the cart's totals, the delivery and
 * card checkout steps with their validation, and charges that are declined or approved and then
 * recorded on the backend. The helpers chain together. openMenu launches the app and opens Order,
 * and checkout adds the beans and reaches delivery details. toCardDetails fills those in and moves
 * on to the card step. Charges are declined unless a test approves them, and the @After method
 * sets declining back.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.stripe.android.Stripe;
import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.pages.ordering.controls.InputTextControl;
import com.zalnovio.app.pages.ordering.controls.NumberPickerControl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderingTest extends AppTestCase {

	@After
	public void declineAgain() {
		Stripe.approveCharges(false);
	}

	@Test
	public void menuShowsCategoriesItemsAndAProductToAdd() {
		ConduitFragAct activity = openMenu();
		String menu = screenText(activity);
		assertTrue(menu, menu.contains("Seasonal") && menu.contains("House blend beans") && menu.contains("$12"));

		// The first row opens a category listing Latte, and that category's first row opens the
		// latte's details.
		openRow(activity, 0);
		waitForText(activity, "Latte");
		assertTrue(screenText(activity).contains("$4.5"));
		openRow(activity, 0);
		waitForText(activity, "Espresso with steamed milk");
		String details = screenText(activity);
		// the single choice shows its default, the multiple choice asks for a selection
		assertTrue(details, details.contains("Size") && details.contains("Small") && details.contains("Select"));

		tap(activity, "Select");
		AlertDialog extras = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the second extra in the multiple-choice list and confirms it.
		extras.getListView().performItemClick(null, 1, 1);
		extras.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The extra shot adds nothing here, so 2 x $4.5 gives the $9 checked after Add.
		setQuantity(activity, 2);
		waitForText(activity, "Extra shot");

		tap(activity, "Add");
		waitForText(activity, "Order total");
		assertTrue(screenText(activity).contains("$9"));
	}

	@Test
	public void emptyCategorySaysSoAndGoesBack() {
		ConduitFragAct activity = openMenu();
		// The second row is a category with no products.
		openRow(activity, 1);
		waitForText(activity, "Sorry, no products here");
		tap(activity, "Keep ordering");
		waitForText(activity, "House blend beans");
	}

	@Test
	public void cartSumsTaxDeliveryAndTipAndFollowsEdits() {
		ConduitFragAct activity = openMenu();
		openRow(activity, 0);
		waitForText(activity, "Espresso");
		// Quick-adds the category's first two products, a latte and an espresso, each with its
		// defaults.
		quickAdd(activity, 0);
		quickAdd(activity, 1);
		tap(activity, "Order total");
		waitForText(activity, "Subtotal");
		String cart = screenText(activity);
		// Latte 4.5 + Espresso 3; tax: 10% of the latte, the espresso's own 0.2 a cup; delivery 2.5
		assertTrue(cart, cart.contains("Small") && cart.contains("$7.5") && cart.contains("$0.65") && cart.contains("$2.5"));
		// 7.5 + 0.65 + 2.5 = 10.65.
		assertTrue(cart, cart.contains("$10.65"));

		((TextView) activity.findViewById(R.id.order_items_tip_value)).setText("1");
		// A tip of 1 raises the total to 11.65.
		waitForText(activity, "$11.65");

		tap(activity, "Espresso");
		Dialog line = ShadowDialog.getLatestDialog();
		line.findViewById(R.id.trash_icon).performClick();
		// Without the espresso the total is 4.5 + 0.45 tax + 2.5 delivery + 1 tip = 8.45.
		waitForText(activity, "$8.45");
		assertFalse(screenText(activity).contains("Espresso"));

		// back on the menu, the order bar sums the order as it is now
		activity.onBackPressed();
		waitForText(activity, "Order total");
		assertTrue(screenText(activity), screenText(activity).contains("$5.5"));
	}

	@Test
	public void deliveryDetailsRefuseEmptyAndMalformedFieldsAndAreKept() throws Exception {
		ConduitFragAct activity = checkout();
		tap(activity, "Next");
		// An empty form is refused as a whole with a toast and field by field with errors, the
		// first on the full name.
		assertEquals("Please check the marked fields", toastText());
		assertEquals("Please fill in Full name *", input(activity, R.id.full_name_control).getEditText().getError().toString());

		// An email with nothing after the @ is refused, while the other fields pass.
		fillDeliveryDetails(activity, "ada@");
		tap(activity, "Next");
		assertEquals("Please enter a valid email address", input(activity, R.id.email_control).getEditText().getError().toString());
		assertTrue(screenText(activity).contains("Delivery details"));

		input(activity, R.id.email_control).getEditText().setText("ada@example.com");
		tap(activity, "Next");
		waitForText(activity, "Card details");
		// Leaving the step writes the details to the app's private file "personalDetails", and
		// coming back refills the form from it.
		File kept = activity.getFileStreamPath("personalDetails");
		assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("Ada Lovelace"));

		activity.onBackPressed();
		waitForText(activity, "Delivery details");
		assertEquals("Ada Lovelace", input(activity, R.id.full_name_control).getSelectedText());
	}

	@Test
	public void cardFieldsAreRefusedOneByOneThenTheChargeIsDeclined() {
		ConduitFragAct activity = toCardDetails();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// This number differs from the accepted 4242424242424242 only in its last digit.
		fillCard(activity, "4242424242424241", 12, year + 1, "123");
		tap(activity, "Submit");
		assertEquals("Invalid card number", input(activity, R.id.credit_card_number_control).getEditText().getError().toString());

		fillCard(activity, "4242424242424242", 1, year - 1, "123");
		tap(activity, "Submit");
		// An expiry last year is refused by a toast rather than on a field.
		assertEquals("Invalid expiration year", toastText());

		fillCard(activity, "4242424242424242", 12, year + 1, "12a");
		tap(activity, "Submit");
		// A letter in the CVV is refused on the CVV field.
		assertEquals("Invalid CVV", input(activity, R.id.cvv_control).getEditText().getError().toString());

		fillCard(activity, "4242424242424242", 12, year + 1, "123");
		tap(activity, "Submit");
		// With every field valid, the charge is declined by default, and the decline screen shows
		// a contact number.
		waitForText(activity, "Your card was declined");
		assertTrue(screenText(activity).contains("+1 555 0142"));
	}

	@Test
	public void anApprovedChargeIsKeptAndItsNumberShown() throws Exception {
		ConduitFragAct activity = toCardDetails();
		// Must be set before Submit for the charge to go through.
		Stripe.approveCharges(true);
		fillCard(activity, "4242424242424242", 12, Calendar.getInstance().get(Calendar.YEAR) + 1, "123");
		tap(activity, "Submit");
		waitForText(activity, "Thank you!");

		JSONArray orders = backendGet("/orders").getJSONObject("result").getJSONArray("orders");
		// Takes the last recorded order, the one this test just placed.
		JSONObject last = orders.getJSONObject(orders.length() - 1);
		assertTrue(screenText(activity).contains("Order number: " + last.getString("orderNumber")));
		JSONObject order = last.getJSONObject("received").getJSONObject("order");
		assertEquals("menu", order.getString("menuItemId"));
		assertEquals("it-beans", order.getJSONArray("items").getJSONObject(0).getString("id"));
		assertEquals(15.7, order.getDouble("totalPrice"), 0.001);
		assertEquals("Ada Lovelace", order.getJSONObject("personalDetails").getString("fullName"));
		// Only the token's prefix is fixed, so just that part is checked.
		assertTrue(order.getString("stripeToken").startsWith("tok_4242_"));

		tap(activity, "Back to menu");
		waitForText(activity, "House blend beans");
		// A finished order clears the cart, so the menu shows no order bar.
		assertFalse(screenText(activity).contains("Order total"));
	}

	private static ConduitFragAct openMenu() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Order");
		waitForText(activity, "Drinks");
		return activity;
	}

	/** Adds the row's product with the "+" of the row, as it is */
	private static void quickAdd(ConduitFragAct activity, int index) {
		ListView list = shownList(activity);
		// Header rows come first among the children, so index plus the header count reaches the
		// product's row.
		list.getChildAt(index + list.getHeaderViewsCount()).findViewById(R.id.add_icon).performClick();
		View add = ShadowDialog.getLatestDialog().findViewById(R.id.item_action_button_layout);
		add.performClick();
		assertFalse("a second tap, as the item folds into the order, adds it again", add.isEnabled());
		// Moves the main looper's clock on by a second so the item finishes folding into the order
		// and the order bar shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForText(activity, "Order total");
	}

	private static void setQuantity(ConduitFragAct activity, int quantity) {
		// Finds the quantity control by its current text "1", so this works only while the
		// quantity is still 1.
		tap(activity, "1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) shadowOf(dialog).getView()).setValue(quantity);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** An order of the beans, at its first checkout step */
	private static ConduitFragAct checkout() {
		ConduitFragAct activity = openMenu();
		// The third product in the list is the beans, the only item in the checkout order.
		quickAdd(activity, 2);
		tap(activity, "Order total");
		waitForText(activity, "Checkout");
		tap(activity, "Checkout");
		waitForText(activity, "Delivery details");
		return activity;
	}

	private static ConduitFragAct toCardDetails() {
		ConduitFragAct activity = checkout();
		fillDeliveryDetails(activity, "ada@example.com");
		tap(activity, "Next");
		waitForText(activity, "Card details");
		return activity;
	}

	private static void fillDeliveryDetails(ConduitFragAct activity, String email) {
		input(activity, R.id.full_name_control).getEditText().setText("Ada Lovelace");
		input(activity, R.id.phone_number_control).getEditText().setText("555 0199");
		input(activity, R.id.email_control).getEditText().setText(email);
		input(activity, R.id.address_1_control).getEditText().setText("1 Mill Lane");
		input(activity, R.id.city_control).getEditText().setText("Riverside");
		input(activity, R.id.state_control).getEditText().setText("CA");
	}

	private static void fillCard(ConduitFragAct activity, String number, int month, int year, String cvv) {
		input(activity, R.id.credit_card_number_control).getEditText().setText(number);
		input(activity, R.id.cvv_control).getEditText().setText(cvv);
		((NumberPickerControl) activity.findViewById(R.id.credit_card_expiration_months_control)).setSelectedNumber(month);
		((NumberPickerControl) activity.findViewById(R.id.credit_card_expiration_years_control)).setSelectedNumber(year);
	}

	private static InputTextControl input(ConduitFragAct activity, int id) {
		// Casts without a check, so the id must belong to an InputTextControl.
		return (InputTextControl) activity.findViewById(id);
	}

	private static String toastText() {
		// Fails the test if the latest toast has no view, for instance a toast shown without one.
		View toast = ShadowToast.getLatestToast().getView();
		assertNotNull(toast);
		return ((TextView) toast).getText().toString();
	}
}
