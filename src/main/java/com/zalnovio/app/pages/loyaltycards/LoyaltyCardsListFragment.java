/*
 * Fills a list of loyalty cards built on BaseListFragment. getRowViewTypesMap registers a single
 * row type, 0, with a left-to-right and a right-to-left layout. processNewRowType prepares a newly
 * created row view: it looks up its subviews into a LoyaltyCardViewHolder stored under
 * VIEW_HOLDER_TAG, tags the overlay for coloring and sets the fixed expired text and tint. bindRow
 * then reads that holder to show one item's titles, header image and expired state, so
 * processNewRowType must have run on a view before bindRow gets it.
 */
package com.zalnovio.app.pages.loyaltycards;

import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.pages.loyaltycards.data.ILoyaltyCardsPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class LoyaltyCardsListFragment extends BaseListFragment<ILoyaltyCardsPageData.ILoyaltyCardsFeedData, ILoyaltyCardsPageData.ILoyaltyCardsFeedItemData>{

	public static final String LEFT_RIGHT_TABLET_OVERLAY_TAG = "clr_sideTabletOverlay_bg";
	public static final String LEFT_RIGHT_OVERLAY_TAG = "";
	/**
	 * Black at alpha 0x33 out of 0xFF, about 20% opaque, used to dim the card behind the expired
	 * label.
	 */
	private static final int OVERLAY_COLOR = Color.parseColor("#33000000");
	
	public static final String EXPIRED_KEY = "{$HtmlTextLoyaltyCardsExpired}";
	
	/**
	 * @param controller - loyalty controller
	 */
	public LoyaltyCardsListFragment(ILoyaltyCardsController controller) {
		super(controller);
	}
	
	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		
		Map<Integer, Pair<Integer, Integer>> rowTypes = new HashMap<Integer, Pair<Integer,Integer>>();
		// The pair lists the left-to-right layout first and the right-to-left layout second.
		rowTypes.put(0, new Pair<Integer, Integer>(R.layout.loyalty_page_list_item_ltr, R.layout.loyalty_page_list_item_rtl));
		
		return rowTypes;
	}

	
	@Override
	public void processNewRowType(View rowView, int rowType) {
		LoyaltyCardViewHolder holder = new LoyaltyCardViewHolder();
		holder.mHeaderImage = (ImageView) rowView.findViewById(R.id.headerImage);
		holder.mOfferTitleTextView = (TextView) rowView.findViewById(R.id.titleOfferTextView);
		holder.mDescriptionTextView = (TextView) rowView.findViewById(R.id.descriptionTextView);
		holder.expiredContainer = rowView.findViewById(R.id.expiredContainer);
		
		// The same overlay view serves both layouts, so its color tag depends on the display mode
		View overlayView = rowView.findViewById(R.id.overlay);
		String tag = LEFT_RIGHT_OVERLAY_TAG;
		
		// The tag is chosen only when the row view is created; bindRow never changes it.
		if (isMultiPaneDisplay()) {
			// Update the tag, only in multi-pane
			tag = LEFT_RIGHT_TABLET_OVERLAY_TAG;
		}
		
		overlayView.setTag(tag);
		
		// Set overlay color
		holder.expiredContainer.setBackgroundColor(OVERLAY_COLOR);
		
		TextView expiredTextView = (TextView) rowView.findViewById(R.id.expiredTextView); 
		// The expired label is the same for every item, so it is set once here, and bindRow only
		// toggles its container.
		expiredTextView.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString(EXPIRED_KEY, 
				mController.getActiveFeed().getCustomTranslation(), null));
		rowView.setTag(VIEW_HOLDER_TAG, holder);
		
	}

	@Override
	public void bindRow(View rowView, int rowType, ILoyaltyCardsPageData.ILoyaltyCardsFeedItemData item, int position, ViewGroup parent) {
		// This cast relies on processNewRowType having stored the holder on this view.
		LoyaltyCardViewHolder holder = (LoyaltyCardViewHolder) rowView.getTag(VIEW_HOLDER_TAG);
		holder.mOfferTitleTextView.setText(item.getOfferTitle());
		holder.mDescriptionTextView.setText(item.getTitle());
		
		// If the card item is expired 
		if (item.isExpired()) {
			holder.expiredContainer.setVisibility(View.VISIBLE);
		} else {
			holder.expiredContainer.setVisibility(View.GONE);
		}
		
		ImageLoader.getInstance().loadImage(holder.mHeaderImage, item.getHeaderImage(), R.drawable.loyalty_placeholder);
	}
	
	/**
	 * Keeps the subviews found in processNewRowType, so bindRow does not look them up on every
	 * bind.
	 */
	private static class LoyaltyCardViewHolder {
		
		ImageView mHeaderImage;
		TextView mOfferTitleTextView;
		TextView mDescriptionTextView;
		View expiredContainer;
	}
}
