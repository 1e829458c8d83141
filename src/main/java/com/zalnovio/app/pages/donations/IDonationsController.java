/*
 * Controller contract the donations fragments use: the list-controller behavior they read the
 * active feed from, plus sharing.
 */
package com.zalnovio.app.pages.donations;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.donations.data.IDonationsPageData;
import com.zalnovio.app.pages.generic.IFragmentListController;

public interface IDonationsController extends IFragmentListController<IDonationsPageData, IDonationsPageData.IDonationsFeedData>{

	/**
	 * Opens a share from the given activity; the activity is used to launch the share.
	 */
	public void executeShare(FragmentActivity activity);
}
