/*
 * Taps the call item and checks that it only opens the dialer, with a dial intent whose number
 * keeps the spaces it was configured with.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;

public class CallUsTest extends AppTestCase {

	@Test
	public void opensTheDialerWithTheOwnersNumber() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Call Us");

		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+1 555 0142", dial.getData().toString());
	}
}
