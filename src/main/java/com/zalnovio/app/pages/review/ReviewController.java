/*
 * Decides which fragment shows a review page and opens the details fragment when a feed is picked
 * in the list. The page goes straight to details only when there is a single content whose type is
 * not "3". Otherwise it goes to ReviewListFragment, which calls back into onReviewFeedSelected.
 */
package com.zalnovio.app.pages.review;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.review.data.IReviewPageData;

public class ReviewController extends BaseCmsPageController<IReviewPageData, IReviewPageData.IReviewFeedData>
		implements IReviewController {

	public ReviewController(IPageData pageData) {
		super(pageData);
	}

	@Override
	public Fragment getPageFragment() {
		IReviewPageData reviewPageData = getIPageData();
		if(reviewPageData != null && reviewPageData.getCurrentContent() != null) {
			String feedType = reviewPageData.getCurrentContent().getType();
			if(reviewPageData.getNumberOfContents() == 1 && !"3".equals(feedType)) {
				return getPageDetailFragment();
			}
		}
		return new ReviewListFragment(this);
	}
	
	@Override
	public Fragment getPageDetailFragment() {
		return new ReviewDetailsFragment(this);
	}
	
	/**
	 * Always true, so onReviewFeedSelected always opens the details fragment.
	 */
	@Override
	protected boolean supportDualPaneDisplay(Fragment fragment) {
		return true;
	}
	
	@Override
	public void onReviewFeedSelected(FragmentActivity activity, int feedIndex) {
		// The active feed is set before the details fragment is built, because that fragment reads
		// mController.getActiveFeed() while binding its rows.
		setActiveFeed(feedIndex);

		Fragment detailsFragment = new ReviewDetailsFragment(ReviewController.this);
		if(isMultiPaneDisplay(detailsFragment)) {
			((IMultiPaneSupport)detailsFragment).setMultiPaneDisplay(true);
		}
		
		if (supportDualPaneDisplay(detailsFragment)) {
			openDetailsFragment(activity, detailsFragment, false);
		}
	}
}
