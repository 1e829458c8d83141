/*
 * Static helpers that fill a block of four related-item slots on an item details view. The entry
 * method first hides all four slots. It then fills and shows one slot per related item and makes
 * each shown slot report a tap to the controller, using that item's index in the active feed.
 * Within a slot, the name, price, description and thumbnail are each shown or hidden depending on
 * whether the item supplies them.
 */
package com.zalnovio.app.pages.ordering;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.IOrderingFeedItemData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;

import java.util.ArrayList;

public class OrderingUtils {
	
	/**
	 * Populate the related items in the given view.
	 * 
	 * @param relatedItemsView
	 * @param relatedItems
	 * @param controller
	 * @param activity
	 */
	public static void populateRelatedItemsView(View relatedItemsView, final ArrayList<IOrderingFeedItemData> relatedItems, final IOrderingController controller, final FragmentActivity activity) {
		// The slots are found by fixed ids, so the given view must contain all four; a missing one
		// yields null and the visibility calls below throw.
		View relatedItem1Layout = relatedItemsView.findViewById(R.id.ordering_item_details_related_item1);
		View relatedItem2Layout = relatedItemsView.findViewById(R.id.ordering_item_details_related_item2);
		View relatedItem3Layout = relatedItemsView.findViewById(R.id.ordering_item_details_related_item3);
		View relatedItem4Layout = relatedItemsView.findViewById(R.id.ordering_item_details_related_item4);
		// Hide by default
		relatedItem1Layout.setVisibility(View.GONE);
		relatedItem2Layout.setVisibility(View.GONE);
		relatedItem3Layout.setVisibility(View.GONE);
		relatedItem4Layout.setVisibility(View.GONE);
		// Show only relevant sections
		int relatedItemsCount = relatedItems.size();
		// The cases have no break, so execution falls through. With three items, case 3 fills slot
		// 3, then slot 2, then slot 1, and slot 4 stays hidden. An empty list matches no case and
		// shows nothing.
		switch (relatedItemsCount) {
		case 4:
			populateRelatedItemView(relatedItem4Layout, relatedItems.get(3));
			relatedItem4Layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index is resolved at tap time from the feed active then, not when the
					// slot is built; the false flag is passed to the controller unchanged.
					controller.onItemClicked(activity, 
							controller.getActiveFeed().getItemIndex(relatedItems.get(3)),
							false);
				}
			});
		case 3:
			populateRelatedItemView(relatedItem3Layout, relatedItems.get(2));
			relatedItem3Layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.onItemClicked(activity, 
							controller.getActiveFeed().getItemIndex(relatedItems.get(2)),
							false);
				}
			});
		case 2:
			populateRelatedItemView(relatedItem2Layout, relatedItems.get(1));
			relatedItem2Layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.onItemClicked(activity, 
							controller.getActiveFeed().getItemIndex(relatedItems.get(1)),
							false);
				}
			});
		case 1:
			populateRelatedItemView(relatedItem1Layout, relatedItems.get(0));
			relatedItem1Layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.onItemClicked(activity, 
							controller.getActiveFeed().getItemIndex(relatedItems.get(0)),
							false);
				}
			});
		}		
	}
	
	/**
	 * The slot is made visible first, then each field is set or hidden on its own. This way a slot
	 * that is filled again does not keep values from the previous item.
	 */
	private static void populateRelatedItemView(View relatedItemView, IOrderingFeedItemData relatedItem) {
		relatedItemView.setVisibility(View.VISIBLE);
		EllipsizingTextView itemName = (EllipsizingTextView) relatedItemView.findViewById(R.id.name);
		ImageView itemImage = (ImageView) relatedItemView.findViewById(R.id.image);
		ImageView defaultImage = (ImageView) relatedItemView.findViewById(R.id.default_image);
		
		
		setValueIfNotEmpty(itemName, relatedItem.getName());
		TextView itemPrice = (TextView) relatedItemView.findViewById(R.id.price);
		// A price of zero or NaN hides the price line. Otherwise the currency sign is put in front
		// of the localized number: a sign "$" and a price of 12.5 give "$" followed by
		// formatNumber(12.5f). The double is narrowed to float before formatting.
		if((relatedItem.getPriceValue() == 0) || Double.isNaN(relatedItem.getPriceValue()))
		{
			itemPrice.setVisibility(View.GONE);
		}else{
			itemPrice.setVisibility(View.VISIBLE);
			String priceStr = relatedItem.getCurrencySign() + Injector.getInstance().inject(ILocalization.class).formatNumber((float) relatedItem.getPriceValue());
			
			setValueIfNotEmpty(itemPrice, priceStr);
		}
		
		TextView itemDescription = (TextView) relatedItemView.findViewById(R.id.description);
		// The description is hidden before the check, so a blank or missing description leaves it
		// hidden.
		itemDescription.setVisibility(View.GONE);
		String description = relatedItem.getDescription();
		if (!Strings.isBlankString(description)) {
			itemDescription.setText(description);
			itemDescription.setVisibility(View.VISIBLE);
		}
		// With a blank thumbnail the placeholder image is shown and the image view is left
		// untouched. Otherwise the loader fills the image view and the placeholder is hidden.
		if (Strings.isBlankString(relatedItem.getThumbnailImage())) {
			defaultImage.setVisibility(View.VISIBLE);
		} else {
			ImageLoader.getInstance().loadImage(itemImage, relatedItem.getThumbnailImage());
			defaultImage.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Shows the view and sets its text only for a non-blank value, and hides it otherwise; a null
	 * view is skipped. Only TextView instances get the text. Returns the view when it was shown,
	 * and null when it was hidden or was null.
	 */
	private static View setValueIfNotEmpty(View view, String value){
		View foundView = null;
		if(view != null){
			if (!Strings.isBlankString(value)) {
				foundView = view;
				foundView.setVisibility(View.VISIBLE);
				if(view instanceof TextView){
					((TextView) view).setText(value);
				}
			} else {
				view.setVisibility(View.GONE);
			}
		}
		return foundView;
	}
}
