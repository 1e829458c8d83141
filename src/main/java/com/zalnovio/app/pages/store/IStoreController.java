/*
 * Defines the store operations the fragments rely on, on top of the generic list controller for
 * store page and feed data. It covers related items, search, stock checks, cart storage and
 * badges, navigation to the cart and result screens, sharing and variant selection. The cart
 * screens shown use its inherited page and feed accessors together with getRelatedItems and
 * executeShare.
 */
package com.zalnovio.app.pages.store;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.cart.ICartItem;
import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.store.data.IStorePageData;

import java.util.ArrayList;

public interface IStoreController extends IFragmentListController<IStorePageData, IStorePageData.IStoreFeedData> {

	/**
	 * The success screen passes 4 as maxItems and shows the related section only when this returns
	 * true.
	 */
	boolean getRelatedItems(IStorePageData.IStoreFeedItemData item, View relatedItemsView, int maxItems, FragmentActivity activity);

	void openSearchFeed(FragmentActivity activity, IStorePageData.IStoreFeedData currentContent, String query);

	boolean isInStock(IStorePageData.IStoreFeedItemData currentEntry);

	/**
	 * The entry passed here is the one the success screen later receives as its purchased item.
	 */
	void openCartSuccessFragment(IStorePageData.IStoreFeedItemData finalCurrentEntry, FragmentActivity activity);

	void saveCartItem(IStorePageData.IStoreBaseFeedItemData baseFeedItem, IStorePageData.IStoreItemVariant variant, int quantity, String variantText, Context context);

	String generateCartId(String entryId);

	String getCartId(String entryId);

	void emptyCart(String entryId, Context context);

	boolean hasStockItems(ArrayList<ICartItem> cartItems);

	void openEmptyCartFragment(FragmentActivity activity);

	void openSuccessFragment(FragmentActivity activity, IStorePageData.IStoreBaseFeedItemData baseFeedItem);

	void updateCartBadge(IPageEnvironment env, FragmentActivity activity);

	/**
	 * The post-purchase screen passes false for beforePurchase.
	 */
	void executeShare(FragmentActivity activity, IStorePageData.IStoreFeedItemData item, boolean beforePurchase);

	int getCartSize(FragmentActivity activity);

	void openCartFeed(FragmentActivity activity);

	IStorePageData.IStoreItemVariant getSelectedVariant(IStorePageData.IStoreFeedItemData feedItem);

	String buildVariantText(IStorePageData.IStoreItemVariant selectedVariant, IStorePageData.IStoreFeedItemData currentEntry);

}
