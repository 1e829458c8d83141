/*
 * Controls the branches page. The list and detail fragments both receive this controller,
 * dual-pane display is always allowed, and distance calculation is handed to the active feed.
 */
package com.zalnovio.app.pages.branches;

import android.support.v4.app.Fragment;

import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.branches.data.IBranchesPageData;
import com.zalnovio.app.pages.data.IPageData;

public class BranchesController extends BaseCmsPageController<IBranchesPageData, IBranchesPageData.IBranchesFeedData> implements IBranchesController {

	public BranchesController(IPageData pageData) {
		super(pageData);
	}

	@Override
	public Fragment getPageFragment() {
		return new BranchesListFragment(this);
	}

	@Override
	protected boolean supportDualPaneDisplay(Fragment listFragment) {
		return true;
	}

	@Override
	public Fragment getPageDetailFragment() {
		return new BranchesDetailsFragment(this);
	}

	/**
	 * Does nothing when no feed is active; otherwise the active feed works out the distances on
	 * its own items.
	 */
	@Override
	public void calculateDistanceOfItems() {
		IBranchesPageData.IBranchesFeedData feed = getActiveFeed();
		if (feed != null) {
			feed.calculateDistanceOfItemsFromMe();
		}
	}
}
