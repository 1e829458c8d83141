/*
 * Drives the scratch card on one launched activity, in order, so each step starts from the screen
 * the last one left. The code field refuses a wrong code and clears itself, while the right code
 * unlocks the card and is posted to the backend. Touch events dragged across the card's view then
 * hide it to show the win.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalnovio.app.host.AndroidHost;

import org.json.JSONArray;
import org.junit.Test;

public class ScratchTest extends AppTestCase {

	@Test
	public void aWrongCodeIsRefusedTheRightCodeUnlocksAndScratchingRevealsTheWin() throws Exception {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Scratch");
		waitForText(activity, "Ask the barista for today's code, then scratch for a treat.");
		tap(activity, "Scratch & win");
		waitForText(activity, "Enter the code");

		EditText code = (EditText) activity.findViewById(R.id.password);
		code.setText("1357");
		waitForText(activity, "Wrong code, try again");
		// A refused code empties the field, so the next setText starts from blank.
		assertEquals("", code.getText().toString());
		code.setText("2468");
		waitForText(activity, "A free cardamom bun");
		// The last entry of what was received at this path must carry the code just typed.
		JSONArray codes = received("/kept/scratch");
		assertEquals("2468", codes.getJSONObject(codes.length() - 1).getString("code"));

		// the card's info and back leave the card to scratch
		activity.findViewById(R.id.card_info).performClick();
		waitForText(activity, "One free cardamom bun per card, until the end of the month.");
		activity.onBackPressed();
		waitForText(activity, "A free cardamom bun");

		// the win shows once the card is scratched
		View card = activity.findViewById(R.id.scratch_view);
		assertEquals(View.VISIBLE, card.getVisibility());
		// All three events share one down time and are 50 ms apart, so they read as one drag from
		// the card's top-left corner.
		long now = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, card.getWidth() / 3, card.getHeight() / 3, 0));
		assertEquals("a third of the card is not enough", View.VISIBLE, card.getVisibility());
		// Dragging on to the far corner is enough for the card to go GONE.
		card.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, card.getWidth(), card.getHeight(), 0));
		assertEquals(View.GONE, card.getVisibility());
		assertTrue(screenText(activity).contains("Show this card at the counter"));
		// One picture of the screen is taken, and both the info and share views are checked in it.
		Bitmap picture = picture(activity);
		assertShows(picture, activity.findViewById(R.id.card_info));
		assertShows(picture, activity.findViewById(R.id.share_button));

		activity.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		// The info action still opens the same text after the card is won.
		activity.findViewById(R.id.card_info).performClick();
		waitForText(activity, "One free cardamom bun per card, until the end of the month.");
	}
}
