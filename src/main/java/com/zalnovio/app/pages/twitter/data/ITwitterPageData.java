package com.zalnovio.app.pages.twitter.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

public interface ITwitterPageData extends IPageData<ITwitterPageData.ITwitterFeedData> {

	/** A new feed of type 0 user, 1 query or 2 trend, for that account or tag */
	ITwitterFeedData createFeed(int type, String twitterId);

	/** A copy of the page holding just that feed */
	ITwitterPageData cloneData(ITwitterFeedData childData);

	interface ITwitterUser {
		String getName();
		String getAccountName();
		String getImageUrl();
		/** -1 when unknown */
		int getTotalFollowers();
		/** -1 when unknown */
		int getTotalStatuses();
	}

	interface ITwitterFeedHeader {
		/** 0 user, 1 query, 2 trend */
		int getType();
		ITwitterUser getUser();
	}

	interface ITwitterFeedItemData {
		String getId();
		ITwitterUser getUser();
		String getDescription();
		String getRetweeterName();
		long getTimeInMiliSeconds();
		SocialInfo getShareInfo();
	}

	interface ITwitterFeedData extends IPageFeedData<ITwitterFeedHeader, ITwitterFeedItemData> {
	}
}
