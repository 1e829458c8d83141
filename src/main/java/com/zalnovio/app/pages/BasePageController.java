/*
 * Base class for controllers that each show one app page: it holds the page data, the page index
 * and the tab selection, and performs the transaction that puts the page fragment into the main
 * content area. selectPage chooses a tab and calls selectTab, which calls renderUI. renderUI asks
 * the subclass for getPageFragment, reports usage, then runs doFragmentTransition, which finishes
 * in openListFragment. showMap follows the same transaction path for fragments returned by the map
 * displayer.
 */
package com.zalnovio.app.pages;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.map.IMapDisplay;

import java.util.List;

public abstract class BasePageController <P extends IPageData> implements IController<P>{
	private static final String TAG=BasePageController.class.getSimpleName();
	/**
	 * Set to -1 by selectPage until renderUI stores the rendered tab. It starts at 0, so
	 * selectTab(activity, 0) on a fresh controller returns false without rendering.
	 */
	protected int mSelectedTab;
	protected int mDefaultTab=0;
	protected int mPageIndex = 0;
	protected P mNewPageData;


	/**
	 * The raw IPageData is cast to P unchecked. With null page data, mNewPageData stays null and
	 * mPageIndex stays 0.
	 */
	public BasePageController(IPageData pageData) {
		super();
		if (pageData!=null) {
			mNewPageData = (P) pageData;
			mPageIndex = Injector.getInstance().inject(IAppData.class).getPageIndexWithPageId(pageData.getId());
		}

		mDefaultTab = 0;
	}

	public int getPageIndex(){
		return mPageIndex;
	}


	/**
	 * The activity must be a ConduitFragAct, or the cast throws. An explicit non-negative index
	 * wins; otherwise the previous tab is reused, e.g. after showing tab 2, selectPage(activity,
	 * -1) renders tab 2 again.
	 */
	public boolean selectPage(FragmentActivity activity, int defaultTabIndex){
		ConduitFragAct conduitFrameworkActivity = (ConduitFragAct) activity;
		conduitFrameworkActivity.hideInputBox();
		IPageEnvironment pageEnvironment = Injector.getInstance().inject(IPageEnvironment.class);
		if (pageEnvironment!=null)
			pageEnvironment.emptyActions();
		if (defaultTabIndex>=0)
			mDefaultTab = defaultTabIndex;
		else{
			if (mSelectedTab >=0)
				mDefaultTab = mSelectedTab;
		}
		// Reset so the equality check in selectTab cannot skip the render.
		mSelectedTab = -1;
		boolean displayed =  selectTab(activity, mDefaultTab);
		return displayed;
	}

	public boolean selectTab(FragmentActivity activity, int defaultTabIndex){
		if (mSelectedTab == defaultTabIndex){
			return false;
		}else{
			return renderUI(activity, defaultTabIndex);
		}	
	}


	public String getControllerType() {
		return mNewPageData.getType();
	}

	public String getControllerId() {
		return mNewPageData.getId();
	}

	public P getIPageData(){
		return mNewPageData;
	}

	@Override
	public boolean showMap(FragmentActivity activity, List<IMapDisplay.MapMarker> mapMarkers){
		return showMap(activity, mapMarkers, false);
	}

	public abstract Fragment getPageFragment();

	protected boolean renderUI(FragmentActivity activity, int defaultTab )
	{
		// Set before getPageFragment so the subclass builds the fragment for this tab. When no
		// fragment is returned, nothing is reported and false is returned, but the tab index stays
		// updated.
		mSelectedTab = defaultTab;
		Fragment fragment = getPageFragment();
		boolean ret = false;
		if (fragment!=null){
			reportUsageForPage();
			doFragmentTransition(activity, fragment);
			ret = true;
		}
		return ret;
	}

	protected void reportUsageForPage(){
		String pageType = null;
		String pageTitle = null;
		String pageId = null;
		if (mNewPageData!=null){
			pageType = mNewPageData.getType();
			pageTitle = mNewPageData.getLabel();
			pageId = mNewPageData.getId();
		}

		// One analytics record per rendered page, with id, label and type, each null when there is
		// no page data.
		Injector.getInstance().inject(IAnalytics.class).
			addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
				.category(0)
				.action(1)
				.pageId(pageId)
				.pageLabel(pageTitle)
				.pageType(pageType)
			.build());
	}

	/**
	 * Clears the whole back stack, shows both panes and removes any detail fragment in the same
	 * transaction. With a home page, addToBackStack decides whether to keep a back entry; without
	 * one, the web view fragment is hidden and its container is gone. animate is false because
	 * setTransactionAnimByNav already set the animations.
	 */
	protected void doFragmentTransition(FragmentActivity activity, Fragment fragment){
		clearBackStack(activity);
		View v = activity.findViewById(R.id.app_content);
		if (v!= null){
			v.setVisibility(View.VISIBLE);
		}
		v = activity.findViewById(R.id.detail_content);
		if (v!= null){
			v.setVisibility(View.VISIBLE);
		}

		ConduitFragAct conduitFragAct = (ConduitFragAct)activity;	
		boolean addToBackStack = false;


		//try to find an existing detail fragment that will be removed
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment detail = fragmentManager.findFragmentById(R.id.detail_content);
		if (detail!= null){
			fragmentTransaction.remove(detail);
		}

		Utils.UI.setTransactionAnimByNav(fragmentTransaction);
		if (Injector.getInstance().inject(INavigationProvider.class).hasHomePage()){	
			addToBackStack = addToBackStack();
		}else{
			fragmentTransaction.hide(conduitFragAct.getWebViewFrag());
			activity.findViewById(R.id.webview_container).setVisibility(View.GONE);
		}
		String customBackground = null;
		if (mNewPageData!=null){
			customBackground = mNewPageData.getCustomBackground();
		}
		conduitFragAct.displayCustomBackground(customBackground);
		openListFragment(activity, fragment, addToBackStack, fragmentTransaction, false);
	}

	/**
	 * Multi-pane only when the subclass opts in through supportDualPaneDisplay and the device is a
	 * tablet.
	 */
	protected boolean isMultiPaneDisplay(Fragment fragment){
		return supportDualPaneDisplay(fragment)
				&& DeviceSettings.isTablet(); 
	}


	/**
	 * Commits the transaction it is given, so callers must not commit it themselves. The fragment
	 * is tagged with the page id, so page data must be non-null here.
	 */
	public void openListFragment(FragmentActivity activity, 
			Fragment fragment, 
			boolean addToBackStack, 
			FragmentTransaction fragmentTransaction,
			boolean animate){
		if (addToBackStack)
			fragmentTransaction.addToBackStack(null);
		// setCustomAnimations only affects operations added after it, so it has to run before
		// replace.
		if (animate){
			final boolean isRtl = Injector.getInstance().inject(IAppData.class).isRtl();
			if (!isRtl){
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_in_left,R.anim.slide_out_right);
			}else{
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right,R.anim.slide_in_right,R.anim.slide_out_left);
			}
		}
		if (isMultiPaneDisplay(fragment)){
			if (fragment instanceof IMultiPaneSupport)
				((IMultiPaneSupport)fragment).setMultiPaneDisplay(true);
		}
		fragmentTransaction.replace(R.id.app_content, fragment,getIPageData().getId());
		fragmentTransaction.commit();
	}

	protected boolean supportDualPaneDisplay(Fragment fragment) {
		return false;
	}

	protected void clearBackStack(FragmentActivity activity){
		//clear the whole back stack
	  	FragmentManager fragmentManager = activity.getSupportFragmentManager();
	 	// Pops every entry including the first one; popBackStack is asynchronous and runs later on
	 	// the main thread.
	 	fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Hook that subclasses override to keep the page off the back stack.
	 */
	protected boolean addToBackStack(){
		return true;
	}

	/**
	 * A Fragment result is shown and true is returned. An Intent or null result returns false and
	 * starts nothing. With animation, the fragment goes through doFragmentTransition, which clears
	 * the back stack; without it, the fragment is pushed onto the back stack with slide
	 * animations.
	 */
	protected boolean showMap(FragmentActivity fragmentActivity, List<IMapDisplay.MapMarker> markers, boolean animation){
		boolean open = false;
		String pageTitle = null;
		if (mNewPageData!=null){
			pageTitle = mNewPageData.getLabel();
		}
		IMapDisplay mapDisplay = Injector.getInstance().inject(IAppData.class).getMapDisplayer();
		Object dispResult = mapDisplay.showMap(fragmentActivity, pageTitle, markers);
		if (dispResult != null){
			if (dispResult instanceof Fragment){
				open = true;
				if (animation){
					doFragmentTransition(fragmentActivity, (Fragment) dispResult);
				}else{
					FragmentManager fm = fragmentActivity.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					openListFragment(fragmentActivity, (Fragment) dispResult, true, fragmentTransaction, true);		
				}

			}
			else if (dispResult instanceof Intent){
				//Intent results are not handled here
				open = false;
			}
		}
		return open;
	}	
}
