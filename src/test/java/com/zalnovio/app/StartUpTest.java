/*
 * Checks the first screen after launch: the header text, one tab for each page in the app data
 * with the first one selected, a backend translation shown over the built-in text, and a tab text
 * colour taken from the style template.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.layout.LayoutApplier;

import org.junit.Test;

public class StartUpTest extends AppTestCase {

	@Test
	public void showsTheHeaderAndATabPerPageWithTheOwnersColours() {
		ConduitFragAct activity = AndroidHost.launch();

		TextView header = (TextView) activity.findViewById(R.id.header_text);
		assertEquals("Zalnovio Café", header.getText().toString());
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tabs_container);
		// The tab count is tied to the app data's pages, not to a fixed number.
		assertEquals(Injector.getInstance().inject(IAppData.class).getPages().size(), tabs.getChildCount());
		assertEquals("About", ((TextView) tabs.getChildAt(0).findViewById(R.id.tabsText)).getText().toString());
		assertEquals("Call Us", ((TextView) tabs.getChildAt(1).findViewById(R.id.tabsText)).getText().toString());
		assertTrue("the first tab is selected", tabs.getChildAt(0).isSelected());
		// the backend's translation overrides the built-in one
		assertTrue(AndroidHost.visibleText(activity.getWindow().getDecorView()).contains("About the café"));
		// the tabs are coloured by the style template with the app's colours: "lightText" at 70%
		int tabText = ((TextView) tabs.getChildAt(1).findViewById(R.id.tabsText)).getCurrentTextColor();
		// The colour shown must equal what LayoutApplier gives for this tag.
		assertEquals(LayoutApplier.getInstance().getColorForTag("clr_tabBar_txt", "default"), tabText);
		// Masking off the alpha leaves the RGB, which must be white.
		assertEquals(0xFFFFFF, tabText & 0xFFFFFF);
		// 70% of 255 is 178.5, so a tolerance of 1 accepts either 178 or 179.
		assertEquals(178, Color.alpha(tabText), 1);
	}
}
