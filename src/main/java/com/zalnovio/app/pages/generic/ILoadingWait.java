/*
 * Notifies whoever waits on a loading screen once a feed's first items have loaded, or failed to.
 */
package com.zalnovio.app.pages.generic;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.data.IPageData;

public interface ILoadingWait {
    void dataFinishedLoading(FragmentActivity activity, IPageData.IPageFeedData feedData, boolean success);
}
