/*
 * Controller contract for review pages: the generic list-controller operations over review page
 * and feed data, plus a call for when a feed is picked.
 */
package com.zalnovio.app.pages.review;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.review.data.IReviewPageData;

public interface IReviewController extends IFragmentListController<IReviewPageData, IReviewPageData.IReviewFeedData>{
	void onReviewFeedSelected(FragmentActivity activity, int feedIndex);
}
