/*
 * Controls the about-us page: it supplies the page fragment, always allows dual-pane display and
 * opens an info fragment. On tablets the info fragment is shown as a dialog. On phones it is
 * opened as a list fragment through the base controller, and the page actions are cleared. Each
 * opening records an analytics event through sendInfoUsage.
 */
package com.zalnovio.app.pages.aboutus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.aboutus.data.IAboutUsPageData;
import com.zalnovio.app.pages.data.IPageData;

public class AboutUsController extends BasePageController<IAboutUsPageData> implements IAboutUsController
{

	public AboutUsController(IPageData pageData)
	{
		super(pageData);
	}

	@Override
	protected boolean supportDualPaneDisplay(Fragment fragment)
	{
		return true;
	}

	@Override
	public Fragment getPageFragment()
	{
		return new AboutUsFragment(this);
	}

	@Override
	public void openInfoFragment(FragmentActivity activity)
	{
		
		
		//TODO CHECK IF OPENED ALREADY
		AboutUsInfoFragment infoFrag = new AboutUsInfoFragment();

		if (DeviceSettings.isTablet())
		{
			FragmentManager fm = activity.getSupportFragmentManager();
			// Tablets show it as a dialog over the current page, tagged AboutUsInfo.
			infoFrag.show(fm, "AboutUsInfo");
		}
		else
		{
		    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		    openListFragment(activity, infoFrag, true, transaction, !isMultiPaneDisplay(infoFrag));
		    Injector.getInstance().inject(IPageEnvironment.class).emptyActions();
		}
		sendInfoUsage(null);
	}
	
	@Override
	public void sendInfoUsage(String targeturl)
	{
		// Category, action and scheme values are fixed; the target URL is added only when it is
		// non-null, and openInfoFragment passes null.
		AnalyticsBuilderObject.Builder b = new AnalyticsBuilderObject.Builder().category(0).action(21).schemeType(String.valueOf(6));
		if(targeturl!=null){
			b.targetUrl(targeturl);
		}
		Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(b.build());
	}
}
