/*
 * Page controller for web-module tabs. selectPage either opens the tab's link in another app
 * through an ACTION_VIEW intent and returns false, or defers to the base controller. renderUI puts
 * a new WebModuleFragment for the tab's link and type into app_content. When the navigation
 * provider reports a home page, it adds that change to the back stack; otherwise it hides a
 * visible web view fragment and its container.
 */
package com.zalnovio.app.pages.webmodule;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.webmodule.data.IWebModulePageData;

public class WebModuleController extends BasePageController<IWebModulePageData>{

	public WebModuleController(IPageData pageData) {
		super(pageData);
	}
	
	@Override
	public boolean selectPage(FragmentActivity activity, int position) {
		// A negative position falls back to the default tab.
		if (position < 0) {
			position = mDefaultTab;
		}
		IWebModulePageData.IWebModuleContent webModuleData = 
				getIPageData().getContent(position);
		
		boolean selectPageResult;
		if (webModuleData != null && webModuleData.getOpenInExternalBrowser()) {

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webModuleData.getLink()));

			activity.startActivity(i);
			// No in-app page is shown for an external link, so selection reports false.
			selectPageResult = false;
		} else {
			selectPageResult = super.selectPage(activity, position);
		}
		
		return selectPageResult;
	}

	@Override
	public Fragment getPageFragment() {
		// Returns null because renderUI builds a fresh fragment on each render.
		return null;
	}
	
	@Override
	protected boolean renderUI(FragmentActivity activity, int position) {
		clearBackStack(activity);
		mSelectedTab = position;
		ConduitFragAct conduitFragAct = (ConduitFragAct)activity;

		FragmentTransaction fragT = activity.getSupportFragmentManager().beginTransaction();

		WebModuleFragment module = null;
		IWebModulePageData.IWebModuleContent webModuleData = getIPageData().getContent(position);
		// Missing content passes an empty link and type; an empty type never matches the module
		// type, so the fragment uses native mode.
		module = WebModuleFragment.createFragment(
				webModuleData == null ? "" : webModuleData.getLink(),
				webModuleData == null ? "" : webModuleData.getType());
		if( module == null ){
			return false;
		}
		
		activity.findViewById(R.id.app_content).setVisibility(View.VISIBLE);			
		Utils.UI.setTransactionAnimByNav(fragT);
		
		INavigationProvider navProvider = Injector.getInstance().inject(INavigationProvider.class);
		// With a home page the replacement goes on the back stack so back returns to earlier
		// content; without one, a visible web view fragment is hidden and its container set to
		// GONE.
		if( navProvider.hasHomePage()){
			fragT.addToBackStack(null);
		}
		else {
			if( conduitFragAct.getWebViewFrag().isVisible() ){
				fragT.hide(conduitFragAct.getWebViewFrag());
				activity.findViewById(R.id.webview_container).setVisibility(View.GONE);
			}
		}

		
		fragT.replace(R.id.app_content, module);

		fragT.commit();
		return true;
	}

}
