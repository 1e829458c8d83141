/*
 * Controller for the live album page: it picks the list or the empty fragment from the page data
 * and opens the details screen for a selected album.
 */
package com.zalnovio.app.pages.livealbum;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.livealbum.data.ILiveAlbumPageData;

public class LiveAlbumController extends BaseCmsPageController<ILiveAlbumPageData, ILiveAlbumPageData.ILiveAlbumFeedData> implements ILiveAlbumController {
	public LiveAlbumController(IPageData data) {
		super(data);
	}
	
	@Override
	public Fragment getPageFragment() {
		// The empty fragment is used when there is no new page data or its first content item is
		// null.
		return mNewPageData == null || mNewPageData.getContent(0) == null ? new LiveAlbumEmptyFragment(this) : new LiveAlbumListFragment(this);
	}
		

	@Override
	public void onAlbumSelected(FragmentActivity activity, int position) {
		setActiveFeed(position);
		
		Fragment mLiveAlbumDetailsFragment = new LiveAlbumDetailsFragment(this);
		
		openDetailsFragment(activity, mLiveAlbumDetailsFragment, false);
	}
	
}
