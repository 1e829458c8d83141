/*
 * Drives the video page. It chooses a multi-pane collection fragment on tablets and a single
 * collection fragment otherwise. Selecting a feed makes it active and opens a fresh collection
 * list. Selecting an item stores its index on the active feed before the details fragment is
 * built, because VideoDetailsFragment reads that index when its view is created.
 */
package com.zalnovio.app.pages.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.video.data.IVideoPageData;

public class VideoController extends BaseCmsPageController<IVideoPageData, IVideoPageData.IVideoFeedData> implements IVideoController{

	public VideoController(IPageData data) {
		super(data);
	}

	@Override
	public Fragment getPageFragment() {
		return DeviceSettings.isTablet() ? new VideoCollectionMultiPaneFragment(this) : new VideoCollectionFragment(this);
	}

	@Override
	protected boolean supportDualPaneDisplay(Fragment detailsFragment) {
		// A VideoDetailsFragment is kept out of dual-pane display; any other details fragment
		// allows it.
		return !(detailsFragment instanceof VideoDetailsFragment);
	}

	@Override
	public void onItemClicked(FragmentActivity parent, int position, boolean backStackSupported) {
		
	}
	
	@Override
	public Fragment getPageDetailFragment() {
		return new VideoDetailsFragment(this);
	}

	@Override
	public void onVideoFeedSelected(FragmentActivity activity, int position) {
		setActiveFeed(position);
		Fragment listFragment = new VideoCollectionFragment(this);
		openListFragment(activity, listFragment, true, activity.getSupportFragmentManager().beginTransaction(), true);
	}

	@Override
	public void onVideoItemSelected(FragmentActivity activity, int position) {
		// This must run before getPageDetailFragment, since the new fragment shows the item at the
		// active feed's current index.
		getActiveFeed().setCurrentItemIndex(position);
		Fragment detailsFragment = getPageDetailFragment();
		if (detailsFragment != null) {
			openDetailsFragment(activity, detailsFragment, false);
		}
	}

}
