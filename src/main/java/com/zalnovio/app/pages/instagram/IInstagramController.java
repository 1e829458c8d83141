package com.zalnovio.app.pages.instagram;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData;

public interface IInstagramController extends IFragmentListController<IInstagramPageData, IInstagramPageData.IInstagramFeedData> {

	/** The screens of an Instagram page */
	enum InstagramFragmentType {
		GRID, DETAILS, FOLLOWERS, FOLLOWING, LIKES, COMMENTS
	}

	/**
	 * Opens a screen of the page over the current one
	 * @param feed the feed the screen comes from
	 * @param userNameOrId the user whose photos or followers are shown
	 */
	void openInnerFragment(FragmentActivity activity, InstagramFragmentType type, IInstagramPageData.IInstagramFeedData feed,
			String userNameOrId);
}
