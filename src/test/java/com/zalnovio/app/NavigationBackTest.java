/*
 * Tests back navigation from the top page. Opening the app info page shows the back icon, and back
 * returns to the top page and hides the icon again. Back on the top page then keeps the activity
 * alive with that page still shown.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.app.host.AndroidHost;

import org.junit.Test;

public class NavigationBackTest extends AppTestCase {

	@Test
	public void backLeavesTheAppInfoThenKeepsTheAppRunningOnTheTopPage() {
		ConduitFragAct activity = AndroidHost.launch();
		View backIcon = activity.findViewById(R.id.back_icon);
		assertEquals("nothing to go back to", View.GONE, backIcon.getVisibility());

		((ViewGroup) activity.findViewById(R.id.actions_container)).getChildAt(0).performClick();
		waitForText(activity, "v1.0");
		assertEquals(View.VISIBLE, backIcon.getVisibility());

		activity.onBackPressed();
		waitForText(activity, "Opening hours");
		assertFalse(screenText(activity).contains("v1.0"));
		assertEquals(View.GONE, backIcon.getVisibility());

		// the tabs' exit: the back key on the top page moves the app to the background, it does not close it
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertTrue(screenText(activity).contains("Opening hours"));
	}
}
