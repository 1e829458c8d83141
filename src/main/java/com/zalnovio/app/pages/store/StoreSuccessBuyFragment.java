/*
 * Shows the purchase confirmation page: the bought item's image, name and price, thank-you and
 * share texts, and a related-items section. The constructor receives the controller and the bought
 * entry. onCreate stores the active feed's current item as mEntry. mEntry fills any blank or zero
 * field of the bought entry and is the item shared and used for related items. onCreateView finds
 * the views and fills them right away, so it depends on onCreate having set mEntry. The page also
 * removes the search bar and clears all top-bar actions.
 */
package com.zalnovio.app.pages.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreBaseFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;

import org.json.JSONObject;

public class StoreSuccessBuyFragment extends ConduitFragment{

	private static final String LMS_PARAM_SHARE_BUTTON_TEXT = "{$StoreSharePurchase}";
	private static final String LMS_PARAM_THANKS_TEXT = "{$StoreThanksForYourPurchase}";
	private static final String LMS_STORE_MORE_FROM_THE_SAME = "{$StoreMoreFromTheSame}";
	
	private final IStoreController mController;
	private LinearLayout mShareLayout;
	private TextView mShareText;
	private ImageView mItemImage;
	private ImageView mItemDefaultImage;
	private EllipsizingTextView mItemName;
	private TextView mThanksText;
	private TextView mItemPrice;
	private TextView mRelatedItemsHeader;
	private View mRelatedItemsLayout;
	private View mRelatedItemsMainLayout;
	private IStoreFeedItemData mEntry;
	private final IStoreBaseFeedItemData mCurrentEntry;
	
	public StoreSuccessBuyFragment(IStoreController controller, IStoreBaseFeedItemData currentEntry){
		mController = controller;
		// Removes the search bar as soon as the fragment is built; onCreateView removes it again.
		Injector.getInstance().inject(IPageEnvironment.class).removeCustomView();
		mCurrentEntry = currentEntry;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mEntry comes from the active feed at creation and is used as a fallback source by
		// updateUIByData.
		mEntry = mController.getActiveFeed().getCurrentFeedItem();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is chosen from the app-wide RTL flag.
		final View root = inflater.inflate(Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.store_success_buy_rtl :
			R.layout.store_success_buy
				, container, false);
		Injector.getInstance().inject(IPageEnvironment.class).removeCustomView();
		
		mShareLayout = (LinearLayout) root.findViewById(R.id.store_share_button_layout);
		mShareText = (TextView) root.findViewById(R.id.store_share_text);
		mItemName = (EllipsizingTextView) root.findViewById(R.id.catalog_name); 
		mItemImage = (ImageView) root.findViewById(R.id.catalog_item_image);
		mItemDefaultImage = (ImageView) root.findViewById(R.id.catalog_item_default_image);
		mItemPrice = (TextView) root.findViewById(R.id.catalog_item_price);
		mRelatedItemsLayout = root.findViewById(R.id.store_item_related_items);
		mRelatedItemsMainLayout = root.findViewById(R.id.store_item_related_items_main_layout);
		mThanksText = (TextView) root.findViewById(R.id.success_thanks_header);
		mRelatedItemsHeader = (TextView) root
				.findViewById(R.id.store_item_details_related_items_title);
		
		// Must follow every findViewById above, since it writes into those fields.
		updateUIByData();
		
        LayoutApplier.getInstance().applyColors(root);
		// Clears the top bar, so no search or cart action appears on this page.
		Injector.getInstance().inject(IPageEnvironment.class).emptyActions();
		return root;
	}

	/**
	 * Does nothing when no bought entry was given, leaving the layout's defaults. Each field falls
	 * back to mEntry on its own: a blank name, image or sign, or a price of 0 or NaN, is taken
	 * from mEntry instead.
	 */
	private void updateUIByData(){
		if(mCurrentEntry != null){
			String itemName = mCurrentEntry.getName();
			if(Utils.Strings.isBlankString(itemName)){
				itemName = mEntry.getName();
			}
			
			String itemImage = mCurrentEntry.getThumbnailImage();
			if(Utils.Strings.isBlankString(itemImage)){
				itemImage = mEntry.getThumbnailImage();
			}
			
			double itemPriceValue = mCurrentEntry.getPriceValue();
			if(itemPriceValue == 0 || Double.isNaN(itemPriceValue)){
				itemPriceValue = mEntry.getPriceValue();
			}
			
			String currencySign = mCurrentEntry.getCurrencySign();
			if(Utils.Strings.isBlankString(currencySign)){
				currencySign = mEntry.getCurrencySign();
			}
			
			if(Utils.Strings.isBlankString(itemImage)){
	    		mItemDefaultImage.setVisibility(View.VISIBLE);
	    		mItemImage.setVisibility(View.GONE);
	    	}else{
	    		ImageLoader.getInstance().loadImage(mItemImage, itemImage);
	    		mItemDefaultImage.setVisibility(View.GONE);
	    		mItemImage.setVisibility(View.VISIBLE);
	    	}
			
			mItemName.setText(itemName);
			
	    	// Checked again after the fallback; if mEntry's price is also 0 or NaN, the price is
	    	// hidden.
	    	if(itemPriceValue == 0 || Double.isNaN(itemPriceValue)){
	    		mItemPrice.setVisibility(View.GONE);
	    	}else{
	    		mItemPrice.setVisibility(View.VISIBLE);
	    		String itemPriceStr = currencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)itemPriceValue);
	    		mItemPrice.setText(itemPriceStr);
	    	}


			// All three texts use the active feed's custom translation as overrides.
			JSONObject overrideTranslation = mController.getActiveFeed().getCustomTranslation();
			
			StoreUtils.setTranslatedString(mShareText, LMS_PARAM_SHARE_BUTTON_TEXT, overrideTranslation);
			StoreUtils.setTranslatedString(mThanksText, LMS_PARAM_THANKS_TEXT, overrideTranslation);
			StoreUtils.setTranslatedString(mRelatedItemsHeader, LMS_STORE_MORE_FROM_THE_SAME, overrideTranslation);
			
			mShareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shares mEntry, the active feed's item, not the bought entry passed in.
					mController.executeShare(getActivity(), mEntry, false);
				}
			});
			
			populateRelatedItems();			
		}
	}
	
	private void populateRelatedItems() {
		// The section is shown only when the controller reports that it filled the related-items
		// layout for mEntry; it is passed the count 4.
		if(mController.getRelatedItems(mEntry, mRelatedItemsLayout, 4, getActivity())){
			mRelatedItemsMainLayout.setVisibility(View.VISIBLE);
		} else {
			mRelatedItemsMainLayout.setVisibility(View.GONE);
		}
	}

}
