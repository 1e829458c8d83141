/*
 * Shows page navigation as tabs: createNavigationLayout adds a new TabsFragment into the container
 * id given to the constructor, ignoring its layoutResourceId argument, and commits the
 * transaction. The fragment is held through a SoftReference, so onPageRendered and
 * performNavigationAnimation first check that it still exists and otherwise do nothing.
 */
package com.zalnovio.app.data.navigations;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.data.NavigationProviderImpl;
import com.zalnovio.app.fragments.nav.NavigationListener;
import com.zalnovio.app.fragments.nav.TabsFragment;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class NavigationImplementationTab extends NavigationProviderImpl.NavigationImplementationBase {

	/**
	 * Stays null until createNavigationLayout runs, and the garbage collector may clear it later.
	 */
	private SoftReference<TabsFragment> mFragment;
	private int mTabLayoutResId = 0;
	
	public NavigationImplementationTab(int navigationType, JSONObject meta, int tabContainerLayoutResId) {
		super(navigationType, meta);
		mTabLayoutResId = tabContainerLayoutResId;
	}

	@Override
	public int getDefaultExitMethod() {
		return 1;
	}

	@Override
	public int getDefaultAnimationMethod() {
		return 2;
	}

	@Override
	public void createNavigationLayout(FragmentActivity activity, NavigationListener listener, int layoutResourceId) {
		TabsFragment tab = new TabsFragment(listener);
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(mTabLayoutResId, tab);
		ft.commit();
		mFragment = new SoftReference<TabsFragment>(tab);
	}

	@Override
	public void onPageRendered(int pageIndex) {
		super.onPageRendered(pageIndex);
		if (mFragment != null && mFragment.get() != null) {
			// Keeps the selected tab in step with the page that was just rendered.
			mFragment.get().selectPage(pageIndex);
		}
	}

	@Override
	public boolean performNavigationAnimation() {
		if (mFragment != null && mFragment.get() != null) {
			mFragment.get().animateTabsScrolling();
		}
		return true;
	}
}
