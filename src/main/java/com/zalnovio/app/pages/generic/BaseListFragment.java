/*
 * Abstract base for list-style feed pages. In single-pane mode it uses the plain list layout. In
 * multi-pane mode it uses a side-by-side list/details layout chosen by text direction, splits the
 * width between the two containers by orientation, and puts the list into single-choice mode.
 * Clicks go to the controller, except a repeat click on the item already selected in a multi-pane
 * layout.
 */
package com.zalnovio.app.pages.generic;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.views.TwoWayGridView.TwoWayAdapterView;

public abstract class BaseListFragment<F extends IPageData.IPageFeedData, T> extends
        BaseAdapterFragment<F, T> {

    /**
     * Landscape gives list:details 1:2, so the list takes a third of the width; portrait gives
     * 0.45:0.55.
     */
    private static final int DETAILS_LAND_WEIGHT = 2;
    private static final float LIST_PORT_WEIGHT = 0.45f;
    private static final int LIST_LAND_WEIGHT = 1;
    private static final float DETAILS_PORT_WEIGHT = 0.55f;

    protected static final int LAYOUT_BUBBLE = 0;
    protected static final int LAYOUT_CLASSIC = 1;

    public BaseListFragment(IFragmentListController<? extends IPageData<F>, F> controller) {
        super(controller);
    }

    @Override
    protected int getLayoutRes() {
        // Single-pane layout; multi-pane replaces it with an RTL or LTR split layout.
        int res = R.layout.page_list_view;
        if (mIsMultiPane) {
            if (mIsRTL) {
                res = R.layout.page_list_pane_view_rtl;
            } else {
                res = R.layout.page_list_pane_view_ltr;
            }
        }
        return res;
    }

    @Override
    protected int getStubId() {
        return R.layout.feed_display_list;
    }

    @Override
    public void onItemClicked(int feedIndex, AdapterView<?> parent, View view, int position, long id) {
        // A click is dropped only in multi-pane mode, when the position equals the stored
        // selection for this feed and a view is present. For example, with selection[0]=3, a click
        // on 3 is ignored, while a click on 5 is stored and forwarded. mSelectedItemPosition must
        // have an entry at feedIndex.
        if (!mIsMultiPane ||
                mSelectedItemPosition == null ||
                position != mSelectedItemPosition[feedIndex] ||
                view == null) {
            // A negative position is clamped to 0 before it is stored and forwarded.
            if (position < 0) {
                position = 0;
            }
            if (mSelectedItemPosition != null) {
                mSelectedItemPosition[feedIndex] = position;
            }
            mController.onItemClicked(getActivity(), position, true);
        }
    }

    /**
     * Clicks from the two-way grid are ignored by list pages.
     */
    @Override
    public void onItemClicked(int feedIndex, TwoWayAdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void setConfiguration(Configuration config) {
        View rootView = getView();
        // Does nothing unless the page is multi-pane, a configuration is given and the view
        // exists.
        if (mIsMultiPane &&
                config != null &&
                rootView != null) {
            float listWeight;
            float detailsWeight;
            View listContainer = rootView.findViewById(R.id.page_list_container);
            View detailsContainer = rootView.findViewById(R.id.page_detail_container);
            switch (config.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    listWeight = LIST_LAND_WEIGHT;
                    detailsWeight = DETAILS_LAND_WEIGHT;
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                // Undefined orientations get the portrait split.
                default:
                    listWeight = LIST_PORT_WEIGHT;
                    detailsWeight = DETAILS_PORT_WEIGHT;
                    break;
            }
            if (listContainer != null &&
                    detailsContainer != null &&
                    listContainer.getParent() != null &&
                    listContainer.getParent() instanceof LinearLayout) {
                LinearLayout horizontal = (LinearLayout) listContainer.getParent();
                // Weights are changed only when list and details share the same horizontal
                // LinearLayout parent.
                if (horizontal == detailsContainer.getParent()) {
                    try {
                        // The weight sum equals the two weights so together they fill the parent,
                        // for example 1 + 2 = 3 in landscape.
                        float weightSum = listWeight + detailsWeight;
                        horizontal.setWeightSum(weightSum);
                        ((LinearLayout.LayoutParams) listContainer.getLayoutParams()).weight = listWeight;
                        ((LinearLayout.LayoutParams) detailsContainer.getLayoutParams()).weight = detailsWeight;
                    } catch (ClassCastException e) {
                        // Reached when a container's layout params are not
                        // LinearLayout.LayoutParams; the weight sum may already be set by then.
                        Utils.Log.w(this.getClass().getSimpleName(), "Unable to change fragments ratio", e);
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void configureAdapterView(ViewGroup adapterView, Configuration config) {
        super.configureAdapterView(adapterView, config);
        // Single-choice mode lets the list keep the selected item checked while its details are
        // shown beside it.
        if (adapterView != null &&
                mIsMultiPane &&
                adapterView instanceof AbsListView) {
            ((AbsListView) adapterView).setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }
    }
}
