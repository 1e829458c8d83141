package com.zalnovio.app.pages.data;

/**
 * A page the web app shows (any page type with no native implementation).
 */
public interface IWebTemplatePageData extends IPageData<IWebTemplatePageData.IWebTemplateFeedData> {

	interface IWebTemplateFeedData extends IPageData.IPageContent {
	}
}
