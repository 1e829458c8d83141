/*
 * Controller contract for the About Us page: it supplies page data, opens the info view for an
 * activity and reports staff-entry URL usage.
 */
package com.zalnovio.app.pages.aboutus;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.IController;
import com.zalnovio.app.pages.aboutus.data.IAboutUsPageData;

public interface IAboutUsController extends IController<IAboutUsPageData> {
	public void openInfoFragment(FragmentActivity activity);
	public void sendInfoUsage(String uri);
}
