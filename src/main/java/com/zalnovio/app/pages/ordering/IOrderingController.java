/*
 * Defines the controller contract for the ordering pages, extending the generic fragment-list
 * controller with ordering page and feed data types. It covers moving between the ordering screens
 * by FragmentType, and reading and saving personal details or the current order through a Context.
 * It also covers related items, adding items to the order, sharing, the delivery-areas dialog and
 * the payment provider check. Only the contract is declared here; the behavior comes from the
 * implementing class.
 */
package com.zalnovio.app.pages.ordering;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.IOrderingFeedData;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.IOrderingFeedItemData;
import com.zalnovio.app.pages.ordering.data.Order;
import com.zalnovio.app.pages.ordering.data.PersonalDetails;

public interface IOrderingController extends IFragmentListController<IOrderingPageData, IOrderingFeedData>
{
	/**
	 * Open the next fragment according to the given type
	 */
	public void openNextFragment(FragmentActivity activity, FragmentType nextFragmentType);
	
	/**
	 * Get personal details
	 */
	public PersonalDetails getPersonalDetails(Context context);
	
	/**
	 *  Save personal details
	 */
	public void savePersonalDetails(Context context);
	
	/**
	 * Get Order
	 */
	public Order getOrder(Context context);
	
	/**
	 *  Delete order
	 */
	public void deleteOrder(Context context);
	
	/**
	 * Builds the related items Page
	 */
	public boolean getRelatedItems(IOrderingFeedItemData item, View relatedItemsView, int maxItems,
			FragmentActivity activity);
	
	/**
	 * Returns a boolean result for adding the given feed item to the order, using the Context
	 * passed in.
	 */
	public boolean addItemToOrder(IOrderingFeedItemData item, Context context);
	
	public void executeShare(FragmentActivity activity, IOrderingFeedItemData item, boolean beforePurchase);
	
	public void displayDeliveryAreasDialog(Context context, boolean forceOpen);
	
	/**
	 * Indicates whether the payment provider is supported
	 */
	public boolean isPaymentProviderSupported();
	
	/**
	 * The screens that openNextFragment can switch to, from the main list through item details,
	 * delivery and card entry to the order result screens.
	 */
	public enum FragmentType
	{	
		MAIN,
		ITEM_DETAILS,
		DELIVERY_DETAILS,
		CREDIT_CARD_INFORMATION,
		ORDER,
		SUCCESS,
		FAILURE,
		DELETED_ORDER
	}
}
