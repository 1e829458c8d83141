/*
 * Shows the screen after a purchase. The constructor asks the current feed for its initial items,
 * and when they arrive it asks the controller to fill the related-items section. onCreateView
 * inflates the RTL or LTR layout and binds the views. It then sets the translated thank-you, share
 * and related-items texts, wires the share button and fills the related items directly. It also
 * clears the page environment's custom view and actions.
 */
package com.zalnovio.app.pages.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.store.data.IStorePageData;

import java.util.List;

import org.json.JSONObject;

public class CartSuccessBuyFragment extends ConduitFragment {

	/**
	 * Translation keys for the three texts. The active feed's custom translation can override
	 * them.
	 */
	private static final String LMS_PARAM_THANKS_TEXT = "{$StoreThanksForYourPurchase}";
	private static final String LMS_PARAM_SHARE_BUTTON_TEXT = "{$StoreSharePurchase}";
	private static final String LMS_STORE_MORE_FROM_THE_SAME = "{$StoreMoreFromTheSame}";

	private final IStoreController mController;
	/**
	 * The purchased item; when null, updateUIByData leaves the texts, share button and related
	 * items untouched.
	 */
	private final IStorePageData.IStoreFeedItemData mCurrentEntry;
	private TextView mShareText;
	private LinearLayout mShareLayout;
	private View mRelatedItemsMainLayout;
	private View mRelatedItemsLayout;
	private TextView mThanksText;
	private TextView mRelatedItemsHeader;

	public CartSuccessBuyFragment(IStoreController controller,
			IStorePageData.IStoreFeedItemData currentEntry) {
		mController = controller;

		// The callback ignores its arguments. It uses mCurrentEntry and the related-items views as
		// they are when it runs, and those views are assigned only in onCreateView.
		mController.getIPageData().getCurrentContent()
		.getFeedInitialItems(new IPageData.IPageFeedData.IPageFeedCallback<IStorePageData.IStoreHeader, IStorePageData.IStoreFeedItemData>() {

			@Override
			public void getFeedItemsResult(IStorePageData.IStoreHeader pageFeedHeaderData,
					List<IStorePageData.IStoreFeedItemData> feedItemsList, boolean hasMore,
					boolean success) {
				// Up to 4 related items are requested, and the boolean result decides whether the
				// whole section is shown.
				if (mController.getRelatedItems(mCurrentEntry,
						mRelatedItemsLayout, 4, getActivity()))
					mRelatedItemsMainLayout.setVisibility(View.VISIBLE);
				else
					mRelatedItemsMainLayout.setVisibility(View.GONE);
			}
		});

		Injector.getInstance().inject(IPageEnvironment.class).removeCustomView();
		mCurrentEntry = currentEntry;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is chosen by the app's right-to-left flag.
		View root = inflater.inflate(Injector.getInstance()
				.inject(IAppData.class).isRtl() ? R.layout.cart_success_buy_rtl
				: R.layout.cart_success_buy, container, false);
		Injector.getInstance().inject(IPageEnvironment.class).removeCustomView();
		mShareLayout = (LinearLayout) root
				.findViewById(R.id.store_share_button_layout);
		mShareText = (TextView) root.findViewById(R.id.store_share_text);
		mRelatedItemsLayout = root.findViewById(R.id.store_item_related_items);
		mRelatedItemsMainLayout = root
				.findViewById(R.id.store_item_related_items_main_layout);
		mThanksText = (TextView) root.findViewById(R.id.success_thanks_header);
		mRelatedItemsHeader = (TextView) root.findViewById(R.id.store_item_details_related_items_title);
		updateUIByData();
		LayoutApplier.getInstance().applyColors(root);
		Injector.getInstance().inject(IPageEnvironment.class).emptyActions();

		return root;
	}

	private void updateUIByData() {
		if (mCurrentEntry != null) {
			// Here the controller must have an active feed, because getCustomTranslation is called
			// on it without a null check.
			JSONObject overrideTranslation = mController.getActiveFeed().getCustomTranslation();
			StoreUtils.setTranslatedString(mShareText, LMS_PARAM_SHARE_BUTTON_TEXT, overrideTranslation);
			StoreUtils.setTranslatedString(mThanksText, LMS_PARAM_THANKS_TEXT, overrideTranslation);
			StoreUtils.setTranslatedString(mRelatedItemsHeader, LMS_STORE_MORE_FROM_THE_SAME, overrideTranslation);

			mShareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// false for beforePurchase marks this as sharing after the purchase.
					mController.executeShare(getActivity(), mCurrentEntry, false);
				}
			});
			
			populateRelatedItems();
		}
	}

	private void populateRelatedItems() {
		// Same show-or-hide rule as in the constructor callback, run once the views exist.
		if (mController.getRelatedItems(mCurrentEntry, mRelatedItemsLayout, 4, getActivity()))
			mRelatedItemsMainLayout.setVisibility(View.VISIBLE);
		else
			mRelatedItemsMainLayout.setVisibility(View.GONE);
	}
}
