/*
 * Connects a Facebook page to the generic CMS page flow: the list fragment shows the active feed,
 * and a click on a row stores that feed item in a nested controller that backs the comments detail
 * fragment. The list controller and the detail fragment share one lazily created item controller,
 * so the item set on click is the one the detail fragment reads.
 */
package com.zalnovio.app.pages.facebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.facebook.data.IFacebookPageData;
import com.zalnovio.app.pages.map.IMapDisplay;

import java.util.List;

public class FacebookController extends
        BaseCmsPageController<IFacebookPageData, IFacebookPageData.IFacebookFeedData> implements
        IFacebookController {

    /**
     * Created on first use by either onItemClicked or getPageDetailFragment and then reused, so
     * both methods work on the same instance.
     */
    private FacebookFeedItemController mItemController;

    public FacebookController(IPageData pageData) {
        super(pageData);
    }

    @Override
    public Fragment getPageFragment() {
        return new FacebookListFragment(this);
    }

    @Override
    protected boolean supportDualPaneDisplay(Fragment pageFragment) {
        return true;
    }

    @Override
    public void onItemClicked(FragmentActivity activity, int position,
            boolean addToBackStack) {
        if (mItemController == null) {
            mItemController = new FacebookFeedItemController();
        }
        // The item is stored before super.onItemClicked runs, so a detail fragment created during
        // or after that call reads the clicked item rather than a previous one.
        mItemController
                .setFacebookItem(getActiveFeed().getFeedItem(position));
        super.onItemClicked(activity, position, addToBackStack);
    }

    @Override
    public Fragment getPageDetailFragment() {
        if (mItemController == null) {
            mItemController = new FacebookFeedItemController();
        }
        return new FacebookCommentsFragment(mItemController);
    }
    
    /**
     * Comments controller that exposes a single feed item as its active feed.
     */
    private class FacebookFeedItemController implements IFacebookController.IFacebookCommentsController {
        
        /**
         * Null until setFacebookItem is called; setActiveFeed and getActiveFeed both return
         * whatever is stored here.
         */
        private IFacebookPageData.IFacebookFeedItemData mFacebookItem;
        
        /**
         * @param facebookItem
         *            the item to show comments for
         */
        public void setFacebookItem(IFacebookPageData.IFacebookFeedItemData facebookItem) {
            mFacebookItem = facebookItem;
        }

        @Override
        public IFacebookPageData.IFacebookFeedData getIPageData() {
            // Returns the outer controller's current content, the whole feed, not the single item
            // held by this controller.
            return FacebookController.this.getIPageData().getCurrentContent();
        }

        @Override
        public List<IPageData.IPageContent.IChannel> getFeedsChannels() {
            return null;
        }

        @Override
        public IFacebookPageData.IFacebookFeedItemData setActiveFeed(int position) {
            // The position is ignored: the one stored item is the active feed at any position,
            // consistent with getActiveFeedIndex returning 0.
            return mFacebookItem;
        }

        @Override
        public int getActiveFeedIndex() {
            return 0;
        }

        @Override
        public int[] getFeedItemPositions() {
            return null;
        }

        @Override
        public void closeDetailsFragment(FragmentActivity activity) {
        }

        @Override
        public void onItemClicked(FragmentActivity activity, int position, boolean addToBackStack) {
            // Do nothing here.
        }

        @Override
        public boolean showMap(FragmentActivity activity,
                List<IMapDisplay.MapMarker> mapMarkerList) {
            return false;
        }

        @Override
        public IFacebookPageData.IFacebookFeedItemData getActiveFeed() {
            return mFacebookItem;
        }
    }
}
