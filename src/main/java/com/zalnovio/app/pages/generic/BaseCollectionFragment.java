/*
 * Abstract base for collection-style feed pages. It chooses item and image heights from dimension
 * resources for the current orientation, and refreshes them both before the view is created and on
 * every configuration change. It always uses the page_list_view layout, and it turns off feed
 * navigation on multi-pane displays.
 */
package com.zalnovio.app.pages.generic;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.app.R;
import com.zalnovio.app.pages.data.IPageData;

public abstract class BaseCollectionFragment<F extends IPageData.IPageFeedData, T> extends
        BaseAdapterFragment<F, T> {

    protected static final int LAYOUT_BUBBLE = 0;
    protected Drawable mVideoImagePlaceholder;
    protected int mHeight;
    protected int mParamsHeight;

    public BaseCollectionFragment(IFragmentListController<? extends IPageData<F>, F> controller) {
        super(controller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The heights are set before the base class builds the view.
        changeValues(getResources().getConfiguration());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new heights are in place before the base class handles the change.
        changeValues(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * getDimension returns pixels as a float and the cast truncates them. Orientations other than
     * portrait and landscape leave the previous values, which are still 0 if no earlier call set
     * them.
     */
    public void changeValues(Configuration mConfig) {
        switch (mConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mHeight = (int) getResources()
                        .getDimension(R.dimen.video_item_layout_height_portrait);
                mParamsHeight = (int) getResources()
                        .getDimension(R.dimen.video_image_view_height_portrait);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mHeight = (int) getResources()
                        .getDimension(R.dimen.video_item_layout_height_landscape);
                mParamsHeight = (int) getResources()
                        .getDimension(R.dimen.video_image_view_height_landscape);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.page_list_view;
    }

    @Override
    public FeedNavigationController getFeedNavigation(int navigationType) {
        // Multi-pane ignores the requested navigationType and always asks for
        // FEED_NAVIGATION_NONE.
        if (isMultiPaneDisplay()) {
            return super.getFeedNavigation(IPageData.FEED_NAVIGATION_NONE);
        } else {
            return super.getFeedNavigation(navigationType);
        }
    }
}
