package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zalnovio.app.host.AndroidHost;
import com.zalnovio.app.views.BadgeImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class StoreTest extends AppTestCase {

	@Test
	public void browsesACategorySortsItAndSearches() {
		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Shop");
		waitForText(activity, "Gift card");
		String screen = screenText(activity);
		assertTrue(screen, screen.contains("Coffee beans") && screen.contains("3 items") && screen.contains("$20"));

		clickRow(activity, "Coffee beans");
		waitForText(activity, "Kenya Nyeri");
		assertEquals("Ethiopia Yirgacheffe", rowText(activity, 1));

		// the highest price first
		activity.findViewById(R.id.sort_layout).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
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
	}

	/** The text of the shown list's row (after its header rows) */
	static String rowText(ConduitFragAct activity, int row) {
		ListView list = FeedListTest.shownList(activity);
		View view = list.getChildAt(row);
		return view == null ? null : String.valueOf(((android.widget.TextView) view.findViewById(R.id.catalog_name)).getText());
	}

	static void clickRow(ConduitFragAct activity, String name) {
		ListView list = FeedListTest.shownList(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			View name_ = list.getChildAt(i).findViewById(R.id.catalog_name);
			if (name_ != null && name.contentEquals(((android.widget.TextView) name_).getText())) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The header's action buttons, in order */
	static List<BadgeImageView> actions(ConduitFragAct activity) {
		List<BadgeImageView> found = new ArrayList<BadgeImageView>();
		collect(activity.getWindow().getDecorView(), found);
		return found;
	}

	private static void collect(View view, List<BadgeImageView> found) {
		if (view instanceof BadgeImageView && view.isShown()) {
			found.add((BadgeImageView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
