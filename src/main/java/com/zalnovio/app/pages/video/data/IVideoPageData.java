package com.zalnovio.app.pages.video.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

public interface IVideoPageData extends IPageData<IVideoPageData.IVideoFeedData> {

	interface IVideoHeader {
		String getTitle();
		/** The channel's total number of videos */
		int getNumberOfVideos();
	}

	interface IVideoFeedItemData {
		String getId();
		String getVideoImage();
		String getVideoTitle();
		String getVideoDescription();
		String getVideoUrl();
		/** m:ss */
		String getVideoDuration();
		String getVideoUploader();
		/** In seconds */
		int getVideoDurationInt();
		/** In seconds since the epoch, 0 when unknown */
		long getVideoTime();
		/** -1 when unknown */
		int getNumberOfViews();
		SocialInfo getSocialInfo();
	}

	interface IVideoFeedData extends IPageFeedData<IVideoHeader, IVideoFeedItemData> {
	}
}
