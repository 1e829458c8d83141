/*
 * Adds to the generic list controller one call, made once a location becomes available, that
 * recomputes item distances.
 */
package com.zalnovio.app.pages.branches;

import com.zalnovio.app.pages.branches.data.IBranchesPageData;
import com.zalnovio.app.pages.generic.IFragmentListController;

public interface IBranchesController extends IFragmentListController<IBranchesPageData, IBranchesPageData.IBranchesFeedData> {

    public void calculateDistanceOfItems();
}
