package com.zalnovio.app.pages.livealbum.data;

import com.zalnovio.app.pages.data.IPageData;

/**
 * Page data of the live album page: each feed is an album of the photos the app's users posted.
 */
public interface ILiveAlbumPageData extends IPageData<ILiveAlbumPageData.ILiveAlbumFeedData> {

	public interface ILiveAlbumFeedData extends IPageData.IPageFeedData<Object, ILiveAlbumFeedItemData> {
	}

	public interface ILiveAlbumFeedItemData {
		String getId();
		String getTitle();
		String getImageUrl();
	}
}
