/*
 * Adds to the generic list controller for Twitter pages one call that opens another feed, chosen
 * by a type and a string parameter.
 */
package com.zalnovio.app.pages.twitter;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.twitter.data.ITwitterPageData;

public interface ITwitterController extends IFragmentListController<ITwitterPageData, ITwitterPageData.ITwitterFeedData> {
    void openNextFeed(FragmentActivity activity, int type, String param);
}
