/*
 * Switches the activity to the shared web view fragment when a web page is selected. It removes
 * the current content fragment and any detail fragment in one transaction. When navigation has a
 * home page, the home fragment is hidden rather than removed and the transaction is added to the
 * back stack; otherwise the content and detail containers are hidden. The page has no fragment of
 * its own.
 */
package com.zalnovio.app.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.fragments.AppWebViewFragment;
import com.zalnovio.app.pages.data.IPageData;

public class WebPageController extends BasePageController<IPageData>
{
	private static final String TAG = "WebPageController";
	
	public WebPageController(IPageData pageData)
	{
		super(pageData);
	}

	@Override
	public boolean selectPage(FragmentActivity activity, int selectedTab)
	{
		Utils.Log.i(TAG, "Displaying web pager");
		// Asks the engine to load the web view if it has not finished loading yet.
		if(!AppEngine.getInstance().getWebPageFinishedLoading()){
			AppEngine.getInstance().setShouldLoadWebView(true);
		}
		clearBackStack(activity);
		ConduitFragAct conduitFragAct = (ConduitFragAct)activity;
		
		View webView = activity.findViewById(R.id.webview_container);
		
		PagesManager.getInstance().selectPage(mNewPageData.getCurrentContentIndex(), mNewPageData.getId(), null);
		
		AppWebViewFragment cwvf = conduitFragAct.getWebViewFrag();
		
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment curActiveFrag = fm.findFragmentById(R.id.app_content);
		
		FragmentTransaction transaction = fm.beginTransaction();
		
		boolean addToBack = Injector.getInstance().inject(INavigationProvider.class).hasHomePage();
		
		Utils.UI.setTransactionAnimByNav(transaction);
		if(curActiveFrag != null)
		{
			Fragment temp = null;
			// Looks up the home fragment only when the back stack is used and the current fragment
			// is not it, meaning its tag is blank or different.
			if (addToBack && (Utils.Strings.isBlankString(curActiveFrag.getTag()) || !curActiveFrag.getTag().equalsIgnoreCase("home_fragment")))
			{
				temp = fm.findFragmentByTag("home_fragment");
			}

			if (temp == null || temp != curActiveFrag) //make sure we didn't display this same page already
				transaction.remove(curActiveFrag);
			if (temp != null)
			{
				transaction.hide(temp);
			}
		}
		
		webView.setVisibility(View.VISIBLE);
		transaction.show(cwvf);
		if (cwvf.getView() != null)
			cwvf.getView().requestFocus();

		if (addToBack)
		{
			transaction.addToBackStack(null);
		}
		else
		{
			// Without a back stack entry, both content panes are set to GONE so that only the web
			// view container shows.
			View root = activity.findViewById(R.id.app_content);
			if (root != null)
				root.setVisibility(View.GONE);
			root = activity.findViewById(R.id.detail_content);
			if (root != null)
				root.setVisibility(View.GONE);
		}
		
		Fragment details = fm.findFragmentById(R.id.detail_content);
		if (details != null)
		{
			transaction.remove(details);
		}

		transaction.commit();
		// The background is applied after commit; null is passed when there is no page data.
		String customBG = null;
		if(mNewPageData != null)
		{
			customBG = mNewPageData.getCustomBackground();
		}
		conduitFragAct.displayCustomBackground(customBG);
		return true;
	}

	@Override
	public Fragment getPageFragment()
	{
		// Web pages display the wrapper view
		return null;
	}

}
