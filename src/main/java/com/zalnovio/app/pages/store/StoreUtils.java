/*
 * Static helpers for store screens. Three of them pass translation lookups, with an optional
 * override JSON and placeholder params, straight through to Utils.Strings.
 * populateRelatedItemsView fills a fixed row of related-item slots from a list and wires each
 * slot's tap to the store controller.
 */
package com.zalnovio.app.pages.store;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.store.data.IStorePageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class StoreUtils {

	/**
	 * Slot ids in display order; their count caps how many related items can appear.
	 */
	private static final int[] RELATED_ITEM_IDS = { R.id.store_related_item1, R.id.store_related_item2,
			R.id.store_related_item3, R.id.store_related_item4 };

	public static void setTranslatedString(TextView textView, String key, JSONObject overrideTranslation) {
		Utils.Strings.setTranslatedString(textView, key, overrideTranslation);
	}

	public static void setTranslatedString(TextView textView, String key, JSONObject overrideTranslation,
			HashMap<String, String> params) {
		Utils.Strings.setTranslatedString(textView, key, overrideTranslation, params);
	}

	public static String getTranslatedText(String key, JSONObject overrideTranslation, HashMap<String, String> params) {
		return Utils.Strings.getTranslatedText(key, overrideTranslation, params);
	}

	/** Shows up to four related items in their slots (name, image, price); a tap opens the item */
	public static void populateRelatedItemsView(View relatedItemsView, final ArrayList<IStorePageData.IStoreFeedItemData> relatedItems,
			final IStoreController controller, final FragmentActivity activity) {
		// Loops over the slots, not the items: with two related items slots 0 and 1 are filled and
		// slots 2 and 3 hidden, while with six items entries 4 and 5 are never shown.
		for (int i = 0; i < RELATED_ITEM_IDS.length; i++) {
			View slot = relatedItemsView.findViewById(RELATED_ITEM_IDS[i]);
			if (i >= relatedItems.size()) {
				slot.setVisibility(View.GONE);
				continue;
			}
			final IStorePageData.IStoreFeedItemData item = relatedItems.get(i);
			// Made visible again explicitly because an earlier call with fewer items may have
			// hidden this slot.
			slot.setVisibility(View.VISIBLE);
			((TextView) slot.findViewById(R.id.catalog_name)).setText(item.getName());
			((TextView) slot.findViewById(R.id.catalog_item_price)).setText(item.getCurrencySign()
					+ Injector.getInstance().inject(ILocalization.class).formatNumber((float) item.getPriceValue()));
			// A blank thumbnail URL shows the default image instead; the two image views are
			// toggled together so only one of them is visible.
			boolean noImage = Utils.Strings.isBlankString(item.getThumbnailImage());
			slot.findViewById(R.id.catalog_item_default_image).setVisibility(noImage ? View.VISIBLE : View.GONE);
			slot.findViewById(R.id.catalog_item_image).setVisibility(noImage ? View.GONE : View.VISIBLE);
			if (!noImage) {
				ImageLoader.getInstance().loadImage((ImageView) slot.findViewById(R.id.catalog_item_image), item.getThumbnailImage());
			}
			slot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the item by its position in the controller's active feed, looked up
					// from the item itself rather than from the slot index i.
					controller.onItemClicked(activity, controller.getActiveFeed().getItemIndex(item), false);
				}
			});
		}
	}
}
