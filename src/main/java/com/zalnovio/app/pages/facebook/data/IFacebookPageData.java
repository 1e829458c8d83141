package com.zalnovio.app.pages.facebook.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

/**
 * A Facebook page: each feed is a page's wall (its posts or its whole feed).
 */
public interface IFacebookPageData extends IPageData<IFacebookPageData.IFacebookFeedData> {

	/** The Facebook page shown above its posts */
	interface IFacebookHeader {
		String getPicture();
		String getTitle();
		String getCategory();
		int getLikesCount();
	}

	/** A post on the wall */
	interface IFacebookFeedItemData {
		IPageData.IUser getUser();
		String getId();
		String getObjectId();
		String getType();
		String getPicture();
		String getVideoUrl();
		String getLink();
		String getName();
		String getMessage();
		SocialInfo getShareInfo();
		long getTimeInMilliSeconds();
		int getLikesCount();
		boolean getLikesPlusSign();
		int getCommentsCount();
		boolean getCommentsPlusSign();
		boolean wasLiked();
		void setWasLiked(boolean wasLiked);
		boolean getIsLikeable();
		boolean getIsCommentable();
		/** Counts a comment just posted */
		void updateComment();
	}

	interface IFacebookFeedData extends IPageData.IPageFeedData<IFacebookHeader, IFacebookFeedItemData> {
	}
}
