/*
 * Builds a horizontally scrolling strip of tabs, one per page from the injected IAppData, and
 * reports taps to the NavigationListener as page indexes. In right-to-left mode the pages are
 * added in reverse, so child index and page index differ. The click listener and selectPage both
 * convert between them with count - 1 - index. onCreateView must run before selectPage or the
 * scroll methods touch the views.
 */
package com.zalnovio.app.fragments.nav;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.data.IPageData;

import java.util.List;

public class TabsFragment extends Fragment {
    private static final String TAG = "TabsFragment";
    private HorizontalScrollView mRoot;
    private LinearLayout mTabsContainer;
    private NavigationListener mNavigationListener;
    private AQuery mAQuery;
    /**
     * Child index inside mTabsContainer of the selected tab, not the page index; -1 means nothing
     * was selected yet, so there is nothing to deselect.
     */
    private int mLastSelectedPage = -1;
    private static final int TAB_HEIGHT_DP = 64;
    /**
     * Set when animateTabsScrolling is called before the view exists, so onViewCreated runs the
     * animation once and clears it.
     */
    private boolean mAnimateOnCreate = false;

    public TabsFragment(NavigationListener mNavigationListener) {
        super();
        this.mNavigationListener = mNavigationListener;
    }

    /**
     * An empty label hides the text view entirely, so only the icon shows. It depends on mAQuery,
     * which onCreateView creates before the loop that calls this.
     */
    private View createTabItem(View root, IPageData pageData) {
        TextView textView = (TextView) root.findViewById(R.id.tabsText);
        textView.setText(pageData.getLabel());
        textView.setVisibility(pageData.getLabel().length() != 0 ? View.VISIBLE : View.GONE);

        View imageView = root.findViewById(R.id.tabsIcon);
        AQuery aq = mAQuery.id(imageView);
        aq.image(Utils.UI.getIconUrl(Utils.TAB_PLACEMENT,pageData.getIcon()));
        return root;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (HorizontalScrollView) inflater.inflate(R.layout.tabs_layout, container, false);
        mAQuery = new AQuery(getActivity(), mRoot);
        mTabsContainer = (LinearLayout) mRoot.findViewById(R.id.tabs_container);
        // Converts the 64 dp tab height to pixels, rounded to nearest: at density 2.0, 64 * 2.0 +
        // 0.5 = 128.5, truncated to 128.
        final float scale = mTabsContainer.getContext().getResources().getDisplayMetrics().density;
        int height = (int) (TAB_HEIGHT_DP * scale + 0.5f);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 1);
        boolean isRtl = Injector.getInstance().inject(IAppData.class).isRtl();
        List<IPageData> pages = Injector.getInstance().inject(IAppData.class).getPages();
        for (int i = 0; i < pages.size(); i++) {
            // In RTL the last page is added first, so with 4 pages child 0 shows page 3 and page 0
            // ends up rightmost.
            IPageData pageData = pages.get(isRtl?pages.size()-i-1:i);
            View root = inflater.inflate(R.layout.tab_view_item,mTabsContainer, false);
            root = createTabItem(root, pageData);
            root.setOnClickListener(mTabClickListener);
            mTabsContainer.addView(root, params);
        }
        // Reports page 0 to the listener as if its tab were tapped, so a page is chosen as soon as
        // the strip is built.
        mNavigationListener.onPageClicked(0);
        LayoutApplier.getInstance().applyColors(mRoot);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(mAnimateOnCreate){
            animateTabsScrolling();
            mAnimateOnCreate = false;
        }
    }

    /**
     * Acts only when the host activity's isSelectable allows the index, and the host must be a
     * ConduitFragAct or the cast throws. In RTL the page index becomes a child index first: with 4
     * tabs, page 1 becomes child 2.
     */
    public void selectPage(int selectedPageIndex) {
        if(((ConduitFragAct)getActivity()).isSelectable(selectedPageIndex)){
            if(Injector.getInstance().inject(IAppData.class).isRtl()){
                selectedPageIndex = mTabsContainer.getChildCount() - 1 - selectedPageIndex;
            }
            if (mLastSelectedPage != selectedPageIndex) {
                if (mLastSelectedPage != -1) {
                    mTabsContainer.getChildAt(mLastSelectedPage).setSelected(false);
                }
                mLastSelectedPage = selectedPageIndex;
            }
            mTabsContainer.getChildAt(selectedPageIndex).setSelected(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In RTL the first page sits at the right end, so the strip is scrolled fully right;
        // posting waits until the view has been laid out.
        if(Injector.getInstance().inject(IAppData.class).isRtl()){
            mRoot.post(new Runnable() {
                @Override
                public void run() {
                    mRoot.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }


    /**
     * Scrolls to the far end and back, 500 ms per step, to show the tabs scroll. In RTL it goes
     * left then right, otherwise right then left. Before onCreateView it only records the request.
     */
    public void animateTabsScrolling(){
        if(mRoot == null) {
            mAnimateOnCreate = true;
        } else {
            Utils.Log.i(TAG,"animateTabsScrolling");
            if(Injector.getInstance().inject(IAppData.class).isRtl()){
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //start left
                        mRoot.smoothScrollTo(0, 0);
                        mRoot.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Scroll right
                                mRoot.smoothScrollTo(mTabsContainer.getMeasuredWidth(), 0);
                            }
                        },500);
                    }
                },500);
            } else {
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scroll right
                        mRoot.smoothScrollTo(mTabsContainer.getMeasuredWidth(), 0);
                        mRoot.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //start left
                                mRoot.smoothScrollTo(0, 0);
                            }
                        },500);
                    }
                },500);
            }
        }
    }

    /**
     * Undoes the RTL reversal when mapping a tapped view to its page: with 4 tabs, child 0 is page
     * 3.
     */
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //reverse index if we are in rtl.
            int idx = Injector.getInstance().inject(IAppData.class).isRtl()
                        ? mTabsContainer.getChildCount() - 1 - mTabsContainer.indexOfChild(v)
                        : mTabsContainer.indexOfChild(v);
            mNavigationListener.onPageClicked(idx);
        }
    };
}
