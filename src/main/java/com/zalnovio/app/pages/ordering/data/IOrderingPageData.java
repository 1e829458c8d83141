/*
 * Declares the data contract for an ordering page: page data built from ordering feeds, where each
 * feed pairs a header with feed items and each item holds sub-options whose items record the
 * user's choice. The page also carries the current Order and PersonalDetails, which the ordering
 * screens read and replace through its getters and setters. Clone methods at every level let a
 * page, feed, item, option or option item be copied.
 */
package com.zalnovio.app.pages.ordering.data;

import com.zalnovio.app.pages.data.IPageData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IOrderingPageData extends IPageData<IOrderingPageData.IOrderingFeedData> {
	public IOrderingFeedData createFeed(IOrderingFeedItemData feedItem);
	
	public PersonalDetails getPersonalDetails();
	
	public Order getOrder();
	
	public void setOrder(Order order);
	
	public void setPersonalDetails(PersonalDetails personalDetails);
	
	public IOrderingPageData cloneData(IOrderingFeedData newGroup);
	
	public boolean isDeliveryDialogDisplayed();
	
	public void setDialogDisplayed(boolean value);

	public interface IOrderingHeader {
		
		public java.lang.String getHeaderImage();

		public java.lang.String getName();

		public java.lang.String getDescription();

		public java.lang.String getType();
		
		public java.lang.String getCurrencySign();

		public String getSubtitle();
		
	}

	public interface IOrderingFeedItemData {
		public java.lang.String getId(); 

		public java.lang.String getCollectionId();
		
		public java.lang.String getName();

		public java.lang.String getParentId();

		public java.lang.String getMainImage();

		public java.lang.String getHeaderImage();

		public java.lang.String getThumbnailImage();

		public java.lang.String getType();

		/**
		 * Order.calculatePrice multiplies this by getQuantity for each line, so both values feed
		 * the order sum.
		 */
		public double getPriceValue();

		public boolean isTaxPriceFixed();
		
		public double getTaxPrice();

		public boolean isShippingPriceFixed();
		
		public double getShippingPrice();

		public java.lang.String getDetails();

		public java.lang.String getDescription();
		
		public java.lang.String getCurrencySign();
		
		public ArrayList<ISubOption> getSubOptions();
		
		public ArrayList<String> getImageGallery();
		
		public void setSubOptions(ArrayList<ISubOption> subOptions);

		public boolean isItem();

		public void clearUserSelections();

		/**
		 * Order.convertOrderToJSONArray puts one result per cart line into its array.
		 */
		public JSONObject convertSelectedToJSON();

		/**
		 * Quantity and comments are settable per line, which lets a cart line change after
		 * Order.addOrderItem has stored it.
		 */
		public void setQuantity(int value);

		public int getQuantity();

		public java.lang.String getComments();

		public void setComments(String comments);

		public IOrderingFeedItemData cloneData();		
	}
	
	/**
	 * Binds the two type parameters of IPageFeedData to the ordering header and item types, and
	 * adds delivery, payment provider and price fields.
	 */
	public interface IOrderingFeedData extends IPageData.IPageFeedData<IOrderingHeader, IOrderingFeedItemData> {
		public String getDeliveryPhone();

		public String getDeliveryHours();
		
		public String getDeliveryAreas();

		public String getCollectionId();

		public int getProviderType();
		
		public JSONObject getPaymentProviderJson();
		
		public String getProviderId();
		
		public String getAccountName();
		
		public String getParentId();
		
		public double getShippingPrice();
		
		public boolean isShippingPriceFixed();
		
		public boolean isTaxPriceFixed();
		
		public double getTaxPrice();

		public IOrderingFeedData clone();

		public void extractDataFromItem(IOrderingFeedItemData item);

		public String getPublishableKey();
	}
	
	public interface ISubOption {
		
		public String getId(); 
		
		public String getName();

		public ArrayList<ISubOptionItem> getItems();
		
		public String[] getItemNames();
		
		public ISubOptionItem getSelectedItem();
		
		public boolean isSingleSelection();

		public boolean isEmptySelection();

		public void deselectAllItems();

		public JSONArray convertSelectedToJSONArray();

		public String getSelectedItemNames();

		public ISubOption cloneData();

		public void clearUserSelections();
	}
	
	public interface ISubOptionItem {

		public java.lang.String getId();

		public java.lang.String getName();

		public boolean isSelectedByDefault();

		public boolean isChangedByUser();

		public UserSelection getUserSelection();
		
		public void setUserSelection(UserSelection selection);
		
		/**
		 * The per-item choice state, kept apart from isSelectedByDefault; UNCHANGED, SELECTED and
		 * DESELECTED are its only values.
		 */
		public enum UserSelection {
			UNCHANGED,
			SELECTED,
			DESELECTED;
		}

		public ISubOptionItem cloneData();
	}
}
