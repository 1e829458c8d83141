/*
 * Callbacks from navigation pages: clicks by position and page display.
 */
package com.zalnovio.app.fragments.nav;

public interface NavigationListener {

	public boolean onPageClicked(int position);
	public void onNavigationPageDisplay();
}
