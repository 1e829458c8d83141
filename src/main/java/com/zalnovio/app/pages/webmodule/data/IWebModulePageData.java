package com.zalnovio.app.pages.webmodule.data;

import com.zalnovio.app.pages.data.IPageData;

/**
 * A page that shows a web page (the menu page type).
 */
public interface IWebModulePageData extends IPageData<IWebModulePageData.IWebModuleContent> {

	interface IWebModuleContent extends IPageData.IPageContent {

		/** "menulink" for a link */
		String getType();

		String getLink();

		boolean getOpenInExternalBrowser();
	}
}
