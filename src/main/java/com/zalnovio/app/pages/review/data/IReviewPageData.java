/*
 * Declares the read-only shape of a review page. Each feed has a header with the channel's rating,
 * review total and provider name, and its items are reviews with title, text, reviewer, rating, a
 * read-more URL and a time in milliseconds. A channel delivers its header through IReviewCallback
 * rather than as a return value.
 */
package com.zalnovio.app.pages.review.data;

import com.zalnovio.app.pages.data.IPageData;

public interface IReviewPageData extends IPageData<IReviewPageData.IReviewFeedData> {

	interface IReviewHeader {
		/** The channel's stars, -1 when it has none */
		int getRating();
		/**
		 * The total is a String, not a number, so callers show it as it arrives.
		 */
		String getTotalReviews();
		String getProviderName();
	}

	interface IReviewFeedItemData {
		String getId();
		String getTitle();
		String getDescription();
		String getReviewerName();
		String getReviewerImage();
		String getReadMoreUrl();
		int getRating();
		long getTimeInMilliSeconds();
	}

	interface IReviewCallback {
		/** header is null when the channel has none */
		void success(IReviewHeader header);
	}

	interface IReviewChannel extends IPageContent.IChannel {
		void getReviewHeader(IReviewCallback callback);
	}

	interface IReviewFeedData extends IPageFeedData<IReviewHeader, IReviewFeedItemData> {
		String getProviderImageUrl();
		String getType();
		String getQuery();
	}
}
