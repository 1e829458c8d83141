/*
 * Supplies the home-page fragment for a dynamic grid by overriding getHomeFragment, handing
 * DynamicGridNavigation the listener and the same meta object that was passed to the constructor.
 */
package com.zalnovio.app.data.navigations;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.data.NavigationProviderImpl;
import com.zalnovio.app.fragments.nav.DynamicGridNavigation;
import com.zalnovio.app.fragments.nav.HomePageNavigationFragment;
import com.zalnovio.app.fragments.nav.NavigationListener;

import org.json.JSONObject;

public class NavigationImplementationDynamicGrid extends NavigationProviderImpl.NavigationImplementationHomePage {

	/**
	 * Kept here because the fragment built in getHomeFragment needs the meta as well.
	 */
	private JSONObject mMeta;

	public NavigationImplementationDynamicGrid(int navigationType, JSONObject meta) {
		super(navigationType, meta);
		mMeta = meta;
	}

	@Override
	protected HomePageNavigationFragment getHomeFragment(FragmentActivity activity, NavigationListener listener) {
		return new DynamicGridNavigation(listener, mMeta);
	}
}
