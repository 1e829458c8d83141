/*
 * Picks one navigation style from the app data and forwards calls to it. createNavigationLayout
 * reads the type and meta from the injected IAppData, builds the matching implementation (unknown
 * types fall back to tabs) and lets it build its layout. The null-guarded methods give defaults
 * before that: no home page, back not handled, animation 0, header display 0. applicationLoaded
 * and onPageRendered have no guard and must come after it. The nested base classes supply defaults
 * that the styles override; the home-page base also adds a home fragment into the page container.
 */
package com.zalnovio.app.data;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.navigations.NavigationImplementationDynamicGrid;
import com.zalnovio.app.data.navigations.NavigationImplementationGrid;
import com.zalnovio.app.data.navigations.NavigationImplementationList;
import com.zalnovio.app.data.navigations.NavigationImplementationSlidingMenu;
import com.zalnovio.app.data.navigations.NavigationImplementationTab;
import com.zalnovio.app.fragments.nav.HomePageNavigationFragment;
import com.zalnovio.app.fragments.nav.NavigationListener;

import org.json.JSONObject;

public class NavigationProviderImpl implements INavigationProvider {

	public static final String HOME_FRAGMENT_TAG = "home_fragment";

	/**
	 * Null until createNavigationLayout runs. Each later call replaces it with a new
	 * implementation.
	 */
	private NavigationImplementationBase mImplementation;

	private NavigationProviderImpl(Context context) {
	}

	@Override
	public void createNavigationLayout(FragmentActivity activity, NavigationListener listener, int layoutResourceId) {
		IAppData appData = Injector.getInstance().inject(IAppData.class);
		int type = appData.getNavigationType();
		JSONObject meta = appData.getNavigationMeta();
		switch (type) {
		case NAVIGATION_GRID:
			mImplementation = new NavigationImplementationGrid(type, meta);
			break;
		case NAVIGATION_LIST:
			mImplementation = new NavigationImplementationList(type, meta);
			break;
		case NAVIGATION_SLIDING_MENU:
			mImplementation = new NavigationImplementationSlidingMenu(type, meta);
			break;
		case NAVIGATION_DYNAMIC_GRID:
			mImplementation = new NavigationImplementationDynamicGrid(type, meta);
			break;
		// Any other value also lands here: type 7 gives tabs. Only the tab style gets the
		// navigation container id.
		case NAVIGATION_TABS:
		default:
			mImplementation = new NavigationImplementationTab(type, meta, R.id.navigation_container);
			break;
		}
		// The implementation must be assigned before this call, because it builds the views.
		mImplementation.createNavigationLayout(activity, listener, layoutResourceId);
	}

	@Override
	public void applicationLoaded() {
		// No null check, unlike hasHomePage.
		mImplementation.applicationLoaded();
	}

	@Override
	public boolean hasHomePage() {
		return mImplementation != null && mImplementation.hasHomePage();
	}

	@Override
	public void handleBackIcon(ImageView backIcon, int backStackCount) {
		if (mImplementation != null) {
			mImplementation.handleBackIcon(backIcon, backStackCount);
		}
	}

	@Override
	public void onPageRendered(int pageIndex) {
		mImplementation.onPageRendered(pageIndex);
	}

	@Override
	public boolean handleBackPressed(Context activityContext) {
		return mImplementation != null && mImplementation.handleBackPressed(activityContext);
	}

	@Override
	public void onConfigurationChange(FragmentActivity activity, Configuration newConfig) {
		if (mImplementation != null) {
			mImplementation.onConfigurationChange(activity, newConfig);
		}
	}

	@Override
	public int getAnimationMethod() {
		// Gives 0 before the navigation exists, although the base style defaults to 1 (slide).
		return mImplementation != null ? mImplementation.getDefaultAnimationMethod() : 0;
	}

	@Override
	public int getDefaultHeaderDisplayType() {
		return mImplementation != null ? mImplementation.getDefaultHeaderDisplayType() : 0;
	}

	/**
	 * Base of the navigation styles.
	 */
	public static abstract class NavigationImplementationBase {

		/** What the back key does on the last page: 0 close the application, 1 move it to the background,
		 * 2 open the navigation first (styles that can), then as 1 */
		protected int mExitMethod;

		/**
		 * The type and meta are not stored here. getDefaultExitMethod is called from this
		 * constructor, so a subclass override runs before that subclass's own fields are
		 * initialised.
		 */
		public NavigationImplementationBase(int navigationType, JSONObject meta) {
			mExitMethod = getDefaultExitMethod();
		}

		public abstract void createNavigationLayout(FragmentActivity activity, NavigationListener listener, int layoutResourceId);

		public int getDefaultExitMethod() {
			return 0;
		}

		/**
		 * Overrides the default chosen in the constructor.
		 */
		public void setExitMethod(int exitMethod) {
			mExitMethod = exitMethod;
		}

		public int getDefaultAnimationMethod() {
			return 1;
		}

		public int getDefaultHeaderDisplayType() {
			return 0;
		}

		public boolean hasHomePage() {
			return false;
		}

		/** The back icon shows only when there is somewhere to go back to */
		public void handleBackIcon(ImageView backIcon, int backStackCount) {
			// Example: a count of 0 hides the icon; a count of 2 shows it.
			backIcon.setVisibility(backStackCount > 0 ? View.VISIBLE : View.GONE);
		}

		public void onConfigurationChange(FragmentActivity activity, Configuration newConfig) {
		}

		public void applicationLoaded() {
		}

		public void onPageRendered(int pageIndex) {
		}

		public boolean performNavigationAnimation() {
			return false;
		}

		public boolean handleBackPressed(Context activityContext) {
			// The base treats exit methods 1 and 2 alike: it moves the task to the background and
			// reports the key as handled. Method 0, or a context that is not an Activity, returns
			// false, so the caller closes the application.
			if (mExitMethod != 0 && activityContext instanceof Activity) {
				((Activity) activityContext).moveTaskToBack(true);
				return true;
			}
			return false;
		}
	}

	/**
	 * Base of the navigation styles whose pages open from a home page (kept under the pages).
	 */
	public static abstract class NavigationImplementationHomePage extends NavigationImplementationBase {

		/**
		 * Set by createNavigationLayout; null before it.
		 */
		private HomePageNavigationFragment mHomeFragment;

		public NavigationImplementationHomePage(int navigationType, JSONObject meta) {
			super(navigationType, meta);
		}

		protected abstract HomePageNavigationFragment getHomeFragment(FragmentActivity activity, NavigationListener listener);

		@Override
		public void createNavigationLayout(FragmentActivity activity, NavigationListener listener, int layoutResourceId) {
			mHomeFragment = getHomeFragment(activity, listener);
			// Added under HOME_FRAGMENT_TAG into the page container. commit only schedules the
			// transaction, so the fragment is not yet attached when this method returns.
			activity.getSupportFragmentManager().beginTransaction()
					.add(layoutResourceId, mHomeFragment, HOME_FRAGMENT_TAG).commit();
		}

		@Override
		public boolean hasHomePage() {
			return true;
		}

		@Override
		public boolean performNavigationAnimation() {
			// False before the layout is built, or when the home fragment does not animate.
			return mHomeFragment != null && mHomeFragment.animate();
		}
	}
}
