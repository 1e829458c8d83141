/*
 * List controller for catalogs that also opens a search feed for a given catalog feed and query
 * text, as the list header's search box requests.
 */
package com.zalnovio.app.pages.catalogs;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.catalogs.data.ICatalogsPageData;
import com.zalnovio.app.pages.generic.IFragmentListController;

public interface ICatalogsController extends
		IFragmentListController<ICatalogsPageData, ICatalogsPageData.ICatalogsFeedData> {
	void openSearchFeed(FragmentActivity activity, ICatalogsPageData.ICatalogsFeedData catalogsFeedData, String searchQuery);
}
