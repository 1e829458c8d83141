/*
 * Declares the contract for a catalogs page: its feeds, the header shown for a feed, the fields of
 * each catalog or product entry, and how new feeds and page copies are made. Product entries
 * extend the catalog-entry view with images, links and price data.
 */
package com.zalnovio.app.pages.catalogs.data;

import com.zalnovio.app.pages.data.IPageData;

public interface ICatalogsPageData
		extends
		IPageData<ICatalogsPageData.ICatalogsFeedData> {

	public static interface ICatalogsFeedData
			extends
			IPageData.IPageFeedData<ICatalogsPageData.ICatalogHeader, ICatalogsPageData.ICatalogsFeedItemData> {

		public String getCollectionId();

		public String getSearchString();

		public void setSearchString(String search);

		/**
		 * Returns a new feed with the same collection, parent and header, set to the given search
		 * string.
		 */
		ICatalogsFeedData clone(String searchString);
	}

	public static interface ICatalogHeader {

		public String getName();

		public String getDescription();

		public String getHeaderImage();

	}

	public static interface ICatalogsFeedItemCatalogData {

		public String getName();

		public String getDescription();

		public boolean isItem();

		public String getMainImage();

		public String getHeaderImage();
		
		public String getType();
		
		public String getCollectionId();
		
		public String getParentId();
	}

	public static interface ICatalogsFeedItemData
			extends ICatalogsFeedItemCatalogData {

		public String getMain1Image();

		public String getMain2Image();

		public String getMain3Image();

		public String getDetails();

		public String getPrice();

		public String getStoreLink();

		public String getWebLink();

		public String getEmail();

		public String getCurrencySign();

		/**
		 * Numeric price, kept alongside the display string from getPrice.
		 */
		public double getPriceValue();
		
		public String getId();
	}

	public ICatalogsFeedData createFeed(
			ICatalogsFeedItemData feed);

	/**
	 * Builds a search feed from an existing feed without changing that feed.
	 */
	public ICatalogsFeedData createSearchFeed(ICatalogsFeedData feed, String searchString);

	public ICatalogsPageData cloneData(ICatalogsFeedData feedData);
}
