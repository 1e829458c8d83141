package com.zalnovio.app.pages.twitter.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

public interface ITwitterPageData extends IPageData<ITwitterPageData.ITwitterFeedData> {

	/**
	 * A new feed for the page
	 * @param type 0 a user's timeline, 1 a search query, 2 a trend (hashtag)
	 * @param twitterId the account, query or tag
	 */
	ITwitterFeedData createFeed(int type, String twitterId);

	/** A copy of the page (its UI data only) that holds just that feed */
	ITwitterPageData cloneData(ITwitterFeedData childData);

	interface ITwitterUser extends IPageData.IUser {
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
		/** The tweet as HTML, its users, links and trends as links */
		String getDescription();
		String getRetweeterName();
		long getTimeInMiliSeconds();
		SocialInfo getShareInfo();
	}

	interface ITwitterFeedData extends IPageFeedData<ITwitterFeedHeader, ITwitterFeedItemData> {
	}
}
