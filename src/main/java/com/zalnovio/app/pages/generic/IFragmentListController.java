/*
 * Controller contract for list fragments that show several feeds: it tracks the active feed and
 * item positions per feed, lists feed channels, switches feeds and closes the details fragment.
 */
package com.zalnovio.app.pages.generic;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.IListController;
import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

public interface IFragmentListController<P extends IPageData, F extends IPageData.IPageFeedData> extends IListController<P> {
    int getActiveFeedIndex();
    int[] getFeedItemPositions();
    List<IPageData.IPageContent.IChannel> getFeedsChannels();
    F getActiveFeed();
    F setActiveFeed(int index);
    void closeDetailsFragment(FragmentActivity activity);
}
