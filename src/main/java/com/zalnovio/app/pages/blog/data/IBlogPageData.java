package com.zalnovio.app.pages.blog.data;

import com.zalnovio.app.data.IGeoLocation;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

public interface IBlogPageData extends IPageData<IBlogPageData.IBlogFeedData> {

	interface IBlogFeedItemData {
		String getId();
		String getTitle();
		String getDescription();
		/** The post's time, in seconds since the epoch */
		long getDateTime();
		String getImageUrl();
		/** The post's body, as HTML */
		String getManipulatedHtml();
		/** The original post */
		String getLink();
		IGeoLocation getGeo();
		SocialInfo getShareInfo();
	}

	interface IBlogFeedData extends IPageFeedData<Object, IBlogFeedItemData> {
	}
}
