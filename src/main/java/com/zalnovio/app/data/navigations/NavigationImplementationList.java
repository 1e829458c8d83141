/*
 * Supplies the home-page fragment for list navigation through getHomeFragment; meta is passed only
 * to the superclass constructor, and each call builds a new ListNavigationFragment that gets the
 * listener, with the activity unused.
 */
package com.zalnovio.app.data.navigations;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.data.NavigationProviderImpl;
import com.zalnovio.app.fragments.nav.HomePageNavigationFragment;
import com.zalnovio.app.fragments.nav.ListNavigationFragment;
import com.zalnovio.app.fragments.nav.NavigationListener;

import org.json.JSONObject;

public class NavigationImplementationList extends NavigationProviderImpl.NavigationImplementationHomePage {

	public NavigationImplementationList(int navigationType, JSONObject meta) {
		super(navigationType, meta);
	}

	@Override
	protected HomePageNavigationFragment getHomeFragment(FragmentActivity activity, NavigationListener listener) {
		return new ListNavigationFragment(listener);
	}
}
