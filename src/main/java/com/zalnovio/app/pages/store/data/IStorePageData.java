/*
 * Declares the data a store page reads: page data holding IStoreFeedData feeds, each with an
 * IStoreHeader and IStoreFeedItemData items. Catalog entry data is extended by base item data with
 * price, inventory, shipping, tax and gallery, which feed items extend with cart and selection
 * state and variants extend as VariationLayout.IVariant. The page-level factory methods build a
 * new feed or page data from an existing feed or item, for cart, search and clone cases.
 */
package com.zalnovio.app.pages.store.data;

import android.content.Context;

import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.views.VariationLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public interface IStorePageData extends IPageData<IStorePageData.IStoreFeedData>{


	public interface IStoreFeedItemCatalogData{
		public String getType();
		public String getCollectionId();
		public String getParentId();
		public String getDescription();
		public String getHeaderImage();
		public int    getTotalItems();
		public boolean isItem();
		public String getThumbnailImage();
		public String getName();
		public String getMainImage();

	}
	public interface IStoreBaseFeedItemData extends IStoreFeedItemCatalogData{
		public double getPriceValue();
		public int getInventoryStatus();
		public int getInventoryStock();
		public JSONObject getMeta();
		public JSONObject getPaymentProviderJson();
		public ArrayList<String> getImageGallery();
		public boolean isShippingPriceFixed();
		public boolean isTaxPriceFixed();
		public double getShippingPrice();
		public double getTaxPrice();
		public String getId();

		public String getDetails();

		public String getCurrencySign();

	}

	/**
	 * Unlike the read-only catalog and base views, a feed item also carries settable state: cart
	 * status, chosen variant, quantity, option selection and collection id.
	 */
	public interface IStoreFeedItemData extends IStoreBaseFeedItemData{
		public int getCartItemStatus();
		public void setCartItemStatus(int status);
		public ArrayList<? extends IStoreItemVariant> getVariants();
		public LinkedHashMap<String,ArrayList<String>> getOptions();
		public int getSelectedQuantity();

		String getSelectedVariant();
		void setSelectedVariant(String variantId);

		void setSelectedQuantity(int selectedQuantity);

		public ArrayList<Integer> getOptionSelection();
		public void setOptionSelection(ArrayList<Integer> selectionIndex);
		public void setCollectionId(String id);

		public boolean getHideCounters();
		public boolean getHideSort();
		public boolean getHideSearch();
	}

	public interface IStoreHeader{
		String getType();
		boolean getTaxable();

		String getName();
		String getSubtitle();
		public String getDescription();
		public int    getTotalItems();
		public String getHeaderImage();
		public String getCurrencySign();
		public JSONObject getPaymentProviderJson();
		public boolean getHideCounters();
		public boolean getHideSort();
		public boolean getHideSearch();
	}
	/**
	 * A feed of store items under one header, which also carries its own search string and sort
	 * field and order, and a cart request set through setIsCartRequest.
	 */
	public interface IStoreFeedData extends IPageData.IPageFeedData<IStoreHeader,IStoreFeedItemData>{

		String getCollectionId();
		void setCatalogId(String catalogId);
		String getCatalogId();
		String getParentId();
		IStoreFeedData createCartFeedData(String parentId,Context context);
		void setIsCartRequest(String parentId,Context context,JSONObject payment);

		String getSearchString();
		void setSearchString(String searchString);
		public String getSortField();
		int getSortOrder();
		void setSortParams(String sortField, int sortOrder);

		/**
		 * Copies this feed under the given collection id.
		 */
		IStoreFeedData clone(String newCollectionId);
	}
	/**
	 * Page data around a different feed; the Twitter controller uses the same cloneData pattern
	 * before wrapping the result in a new controller.
	 */
	IStorePageData cloneData(IStoreFeedData newFeed);
	IStoreFeedData createCartFeed(IStoreFeedData newFeed,String parentId,Context context);
	IStoreFeedData createFeed(IStoreFeedItemData item);
	IStoreFeedData createSearchFeed(IStoreFeedData newFeed ,String parentId);

	/**
	 * A variant is itself a full base item, so it has its own price, stock and images, plus
	 * status, default and disabled flags.
	 */
	public interface IStoreItemVariant extends IStoreBaseFeedItemData,VariationLayout.IVariant{
		public int getStatus();
		public JSONObject getMeta();
		public boolean isDefault();
		public boolean isDisabled();
	}

}
