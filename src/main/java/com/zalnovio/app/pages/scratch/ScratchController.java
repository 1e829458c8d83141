/*
 * Drives the scratch-card page by choosing its first fragment, navigating between the scratch
 * screens and recording click analytics. getPageFragment shows a LoadingFragment while the first
 * content has no feed items. Because the controller also implements ILoadingWait,
 * dataFinishedLoading later swaps in the main fragment. openNextFragment pops the current
 * back-stack entry for MAIN, SCRATCH and THANK_YOU, and adds any new fragment through the base
 * class's openListFragment.
 */
package com.zalnovio.app.pages.scratch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.generic.ILoadingWait;
import com.zalnovio.app.pages.generic.LoadingFragment;
import com.zalnovio.app.pages.scratch.data.IScratchPageData;

public class ScratchController extends BasePageController<IScratchPageData> implements IScratchController, ILoadingWait {

    public ScratchController(IPageData pageData){
        super(pageData);
    }

    /**
     * Cases: no page data or no first content gives the main fragment; first content with zero
     * items gives the loading fragment; otherwise getDisplayFragment decides.
     */
    @Override
    public Fragment getPageFragment() {
        Fragment fragment = null;
        if(mNewPageData != null && mNewPageData.getContent(0) != null) {
            if(mNewPageData.getContent(0).getFeedItemsCount() == 0){
                fragment = new LoadingFragment(this, this);
            }
            else {
                fragment = getDisplayFragment(mNewPageData.getContent(0));
            }
        }
        else {
            fragment = new ScratchMainFragment(this);
        }
        return fragment;
    }

    /**
     * Returns null for a null or empty feed, and callers then leave the current screen as it is.
     */
    private Fragment getDisplayFragment(IScratchPageData.IScratchFeedData feedData){
        Fragment fragment = null;
        if(feedData != null && feedData.getFeedItemsCount() > 0) {
            fragment = new ScratchMainFragment(this);
        }
        return fragment;
    }

    @Override
    public void openNextFragment(FragmentActivity activity, ScratchFragmentType fragmentType) {
        Fragment fragment = null;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        switch (fragmentType){
            case MAIN:{
                // MAIN only pops back, with no new fragment added.
                fragmentManager.popBackStack();
                return;
            }
            case CODE:{
                fragment = new ScratchCodeFragment(this);
                break;
            }
            case SCRATCH:{
                fragment = new ScratchFragment(this);
                // Popping first removes the current screen, such as the code screen, from back
                // navigation before the new one is added.
                fragmentManager.popBackStack();
                break;
            }
            case THANK_YOU:{
                fragment = new ScratchThankYouFragment(this);
                fragmentManager.popBackStack();
                break;
            }
            case CARD_INFO:{
                // CODE and CARD_INFO are pushed on top without popping, so back or close returns
                // to the screen beneath.
                fragment = new ScratchCardInfoFragment(this);
                break;
            }
        }
        // A type with no case leaves fragment null, and openFragment then returns without a
        // transaction.
        openFragment(activity, fragment);
    }

    private void openFragment(FragmentActivity activity, Fragment fragment) {
        if(fragment == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The new fragment goes through the base class's openListFragment together with the
        // transaction begun here.
        openListFragment(activity, fragment, true, transaction, true);
    }

    @Override
    public void sendClickUsage(int value){
    IAnalytics analytics = Injector.getInstance()
                .inject(IAnalytics.class);

    AnalyticsBuilderObject analyticsObject = new AnalyticsBuilderObject.Builder()
                                                  .category(0)
                                                  .action(21)
                                                  .schemeType(String.valueOf(value))
                                                  .build();

    analytics.addGlobalAnalyticsRecord(analyticsObject);
    }

    @Override
    public void dataFinishedLoading(FragmentActivity fragmentActivity, IPageData.IPageFeedData feedData, boolean isFinished) {
        // Casts to scratch feed data; an empty feed yields null, leaving the loading screen in
        // place.
        Fragment newFragment = getDisplayFragment((IScratchPageData.IScratchFeedData)feedData);
        if(newFragment != null){
            doFragmentTransition(fragmentActivity, newFragment);
        }
    }
}
