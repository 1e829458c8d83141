/*
 * Drives a catalogs page, which is a tree of collections and items. Opening a collection creates a
 * new controller over page data that cloneData builds around a feed made from that collection.
 * Search works the same way with a search feed. The first screen is a loading fragment while the
 * first content has no items, and dataFinishedLoading then swaps in the display fragment chosen
 * from the loaded feed.
 */
package com.zalnovio.app.pages.catalogs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.catalogs.data.ICatalogsPageData;
import com.zalnovio.app.pages.catalogs.data.ICatalogsPageData.ICatalogsFeedData;
import com.zalnovio.app.pages.catalogs.data.ICatalogsPageData.ICatalogsFeedItemData;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.generic.ILoadingWait;
import com.zalnovio.app.pages.generic.LoadingFragment;

public class CatalogsController extends BaseCmsPageController<ICatalogsPageData, ICatalogsFeedData> implements ICatalogsController, ILoadingWait {

	public CatalogsController(IPageData pageData) {
		super(pageData);
	}

	@Override
	public Fragment getPageFragment() {
		// Only an empty first content waits. Null page data or null content goes straight to the
		// display fragment.
		if (mNewPageData != null && mNewPageData.getContent(0) != null && mNewPageData.getContent(0).getFeedItemsCount() == 0) {
			return new LoadingFragment(this, this);
		}
		return getDisplayFragment(getActiveFeed());
	}

	@Override
	public void dataFinishedLoading(FragmentActivity activity, IPageData.IPageFeedData feed, boolean success) {
		// The success flag is not read here; the fragment is chosen from the feed passed in, not
		// from getActiveFeed.
		doFragmentTransition(activity, getDisplayFragment((ICatalogsFeedData) feed));
	}

	/** A single collection opens at once, a single item shows its details, else the list */
	private Fragment getDisplayFragment(ICatalogsFeedData feedData) {
		// A feed of exactly one entry skips this list. No feed, or 0 or 2+ entries, shows this
		// controller's own list.
		if (feedData != null && feedData.getFeedItemsCount() == 1) {
			ICatalogsFeedItemData item = feedData.getFeedItem(0);
			return item.isItem() ? getPageDetailFragment() : new CatalogsListFragment(getNextController(item), false);
		}
		return new CatalogsListFragment(this, false);
	}

	private ICatalogsController getNextController(ICatalogsFeedItemData item) {
		// The new controller gets page data built by cloneData around a feed created from the
		// clicked collection.
		return new CatalogsController(getIPageData().cloneData(getIPageData().createFeed(item)));
	}

	@Override
	public void onItemClicked(FragmentActivity activity, int itemIndex, boolean addSelectedTab) {
		ICatalogsFeedItemData item = getActiveFeed().getFeedItem(itemIndex);
		// Items open their details through the base class. Collections are recorded as the current
		// item, then open a nested list in a new transaction.
		if (item.isItem()) {
			super.onItemClicked(activity, itemIndex, addSelectedTab);
		} else {
			mNewPageData.getCurrentContent().setCurrentItemIndex(itemIndex);
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			openListFragment(activity, new CatalogsListFragment(getNextController(item), false), true, transaction, true);
		}
	}

	@Override
	public Fragment getPageDetailFragment() {
		// Tablets get the multi-item details fragment; other devices get the single-item one.
		return DeviceSettings.isTablet() ? new CatalogMultiDetailsFragment(this) : new CatalogsDetailsFragment(this);
	}

	@Override
	public void openSearchFeed(FragmentActivity activity, ICatalogsFeedData feedData, String searchQuery) {
		ICatalogsPageData searchData = getIPageData().cloneData(getIPageData().createSearchFeed(feedData, searchQuery));
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		openListFragment(activity, new CatalogsListFragment(new CatalogsController(searchData), true), true, transaction, true);
	}
}
