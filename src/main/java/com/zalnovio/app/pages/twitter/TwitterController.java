/*
 * Controls a Twitter page by handing out a list fragment and a detail fragment, both bound back to
 * this controller. openNextFeed asks the current page data for a new feed, clones the page data
 * around it, wraps that in a fresh controller and opens a new list fragment for it, so each opened
 * feed runs under its own controller.
 */
package com.zalnovio.app.pages.twitter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.twitter.data.ITwitterPageData;

public class TwitterController extends BaseCmsPageController<ITwitterPageData, ITwitterPageData.ITwitterFeedData> implements ITwitterController{

    public TwitterController(IPageData objectData) {
        super(objectData);
    }

    @Override
    public Fragment getPageFragment() {
        return new TwitterListFragment(this);
    }

    @Override
    protected boolean supportDualPaneDisplay(Fragment parentFragment) {
        // Returns true for any parent fragment.
        return true;
    }

    @Override
    public Fragment getPageDetailFragment() {
        return new TwitterDetailsFragment(this);
    }

    @Override
    public void openNextFeed(FragmentActivity activity, int type, String param) {
        // The type and parameter are passed straight to the page data's createFeed, which decides
        // what the new feed holds.
        ITwitterPageData.ITwitterFeedData newFeed = getIPageData().createFeed(type, param);
        ITwitterPageData newData = getIPageData().cloneData(newFeed);
        ITwitterController newTwitterController = new TwitterController(newData);
        Fragment listFragment = new TwitterListFragment(newTwitterController);
        // The transaction is begun here and handed to openListFragment along with the new list
        // fragment.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        openListFragment(activity, listFragment, true, fragmentTransaction, true);
    }

}
