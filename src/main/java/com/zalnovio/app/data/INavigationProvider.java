package com.zalnovio.app.data;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.zalnovio.app.fragments.nav.NavigationListener;

/**
 * The application's navigation between its pages, of the style the app data chooses.
 */
public interface INavigationProvider {

	/** Navigation types of the app data */
	int NAVIGATION_TABS = 0;
	int NAVIGATION_GRID = 1;
	int NAVIGATION_LIST = 2;
	int NAVIGATION_SLIDING_MENU = 3;
	int NAVIGATION_DYNAMIC_GRID = 4;

	/**
	 * Builds the navigation of the app data's type in the activity.
	 * @param layoutResourceId the container of the pages
	 */
	void createNavigationLayout(FragmentActivity activity, NavigationListener listener, int layoutResourceId);

	/** Called once the navigation and the header are in place */
	void applicationLoaded();

	boolean hasHomePage();

	void handleBackIcon(ImageView backIcon, int backStackCount);

	void onPageRendered(int pageIndex);

	/** @return true if the navigation handled the back key, false to close the application */
	boolean handleBackPressed(Context activityContext);

	void onConfigurationChange(FragmentActivity activity, Configuration newConfig);

	/** 0 none, 1 slide, 2 fade */
	int getAnimationMethod();

	/** 0 the application header, 1 the page title */
	int getDefaultHeaderDisplayType();
}
