/*
 * Declares the controller of a Facebook page as a fragment list controller over Facebook page data
 * and feeds. It also declares a narrower interface holding what the comments screen calls.
 */
package com.zalnovio.app.pages.facebook;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.facebook.data.IFacebookPageData;
import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.map.IMapDisplay;

import java.util.List;

public interface IFacebookController extends IFragmentListController<IFacebookPageData, IFacebookPageData.IFacebookFeedData> {

	/**
	 * The controller of a post's comments: the post is its active feed.
	 */
	interface IFacebookCommentsController {
		/**
		 * Returns the feed data, whose custom translation the comments screen uses for its counts
		 * and comment times.
		 */
		IFacebookPageData.IFacebookFeedData getIPageData();
		List<IPageData.IPageContent.IChannel> getFeedsChannels();
		IFacebookPageData.IFacebookFeedItemData setActiveFeed(int position);
		int getActiveFeedIndex();
		int[] getFeedItemPositions();
		void closeDetailsFragment(FragmentActivity activity);
		void onItemClicked(FragmentActivity activity, int position, boolean addToBackStack);
		boolean showMap(FragmentActivity activity, List<IMapDisplay.MapMarker> mapMarkerList);
		/**
		 * The post the comments screen shows; when this is null, that screen binds nothing and
		 * sends no request.
		 */
		IFacebookPageData.IFacebookFeedItemData getActiveFeed();
	}
}
