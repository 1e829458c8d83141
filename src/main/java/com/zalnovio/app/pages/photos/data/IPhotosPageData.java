/*
 * Declares the read-only views of a photos page: an album header, a photo item, a feed that binds
 * those two types to IPageFeedData, and a channel that adds a photo total to the generic page
 * channel.
 */
package com.zalnovio.app.pages.photos.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

public interface IPhotosPageData extends IPageData<IPhotosPageData.IPhotosFeedData> {

	interface IPhotoHeader {
		String getAlbumName();
		String getAlbumDescription();
		String getAlbumDisplayName();
		String getCoverPhotoUrl();
		int getTotalPhotosNum();
	}
	
	interface IPhotosFeedItemData {
		String getPhotoTitle();
		String getPhotoDescription();
		String getPhotoId();
		String getPhotoLargeImage();
		String getPhotoMediumImage();
		String getPhotoSmallImage();
		long getPhotoTime();
		SocialInfo getPhotoSocialInfo();
	}
	
	interface IPhotosFeedData extends IPageFeedData<IPhotoHeader, IPhotosFeedItemData> {
		
	}
	
	interface IPhotoChannel extends IPageContent.IChannel{
		int getTotalPhotosNum();
	}
	
	
}
