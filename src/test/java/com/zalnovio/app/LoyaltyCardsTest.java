/*
 * Tests the loyalty page: the list of cards, the coffee card's slots, punching a slot after a
 * staff validation code, sharing the card, and a full card that offers no punch form. Punches are
 * stored through PreferencesWrapper as JSON under "card-coffee". One test reads that value after
 * punching and the other seeds it before opening the page.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;

public class LoyaltyCardsTest extends AppTestCase {

	/**
	 * Opens the card list and checks that all three cards show. It waits for one card's header
	 * image before opening the coffee card, then returns once the card's info screen is up.
	 */
	private static ConduitFragAct openCoffeeCard() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Loyalty");
		waitForText(activity, "Sixth coffee free");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Coffee card"));
		assertTrue(screen, screen.contains("Smoothie summer"));
		assertTrue(screen, screen.contains("Expired"));
		ListView cards = shownList(activity);
		// The row at getHeaderViewsCount() + 1 is the second card after any header rows; the wait
		// holds until its header image has a drawable.
		AndroidHost.waitUntil(() -> ((ImageView) cards.getChildAt(cards.getHeaderViewsCount() + 1).findViewById(R.id.headerImage)).getDrawable() != null);
		tap(activity, "Sixth coffee free");
		waitForText(activity, "Card info");
		return activity;
	}

	@Test
	public void punchesASlotThroughValidationAndSharesTheCard() {
		ConduitFragAct activity = openCoffeeCard();
		String screen = screenText(activity);
		// The slots show their numbers up to 5 plus a Free slot, and no slot carries a check mark
		// yet.
		assertTrue(screen, screen.contains("5") && screen.contains("Free") && !screen.contains("✓"));
		WebView description = (WebView) activity.findViewById(R.id.descriptionWebView);
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<b>sixth</b>"));

		// any slot punches the next one, after the staff's code
		tap(activity, "3");
		// Tapping slot 3 still opens the form for punch 1.
		waitForText(activity, "Punch 1");
		EditText code = (EditText) activity.findViewById(R.id.validationCodeEditText);
		code.setText("1111");
		tap(activity, "Punch");
		waitForText(activity, "Wrong code");
		// A wrong code saves nothing, so the stored value stays null.
		assertNull(PreferencesWrapper.getStringValue("card-coffee"));
		code.setText("2468");
		tap(activity, "Punch");
		waitForText(activity, "✓");
		screen = screenText(activity);
		// The first slot's number gives way to its check mark, so "1" no longer shows on a line of
		// its own.
		assertTrue(screen, screen.contains("Card info") && screen.contains("2") && !screen.contains("\n1\n"));
		assertEquals("{\"currentPunches\":1}", PreferencesWrapper.getStringValue("card-coffee"));

		tap(activity, "Share");
		// The share tap starts a chooser; the shared intent itself is carried in its EXTRA_INTENT
		// extra.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://zalnovio.example/loyalty"));
	}

	@Test
	public void aFullCardTakesNoMorePunches() {
		// Seeds six punches before the page opens, so the card starts full.
		PreferencesWrapper.saveString("card-coffee", "{\"currentPunches\":6}", true);
		ConduitFragAct activity = openCoffeeCard();
		assertTrue(screenText(activity).contains("Enjoy"));
		tap(activity, "Enjoy");
		// Runs pending main-thread work so that any form the tap could open would already be on
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screenText(activity).contains("Staff code"));
		assertTrue(screenText(activity).contains("Card info"));
	}
}
