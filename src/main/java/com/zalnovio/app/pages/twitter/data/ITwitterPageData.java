/*
 * Declares the Twitter page's data. A feed is built from a numeric type and an id, and cloneData
 * wraps a child feed in new page data. A feed's header holds its type and a user with follower and
 * status counts. Each item has an id, a user, a description, a retweeter name, a time in
 * milliseconds and share info.
 */
package com.zalnovio.app.pages.twitter.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

public interface ITwitterPageData extends IPageData<ITwitterPageData.ITwitterFeedData> {

	/** @param type 0 user, 1 query, 2 trend */
	ITwitterFeedData createFeed(int type, String twitterId);

	ITwitterPageData cloneData(ITwitterFeedData childData);

	interface ITwitterUser extends IPageData.IUser {
		int getTotalFollowers();
		int getTotalStatuses();
	}

	interface ITwitterFeedHeader {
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
