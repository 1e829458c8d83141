/*
 * Declares the call-us page data, whose content exposes a phone number.
 */
package com.zalnovio.app.pages.callus.data;

import com.zalnovio.app.pages.data.IPageData;

public interface ICallUsPageData extends IPageData<ICallUsPageData.ICallUsContentData> {

	interface ICallUsContentData extends IPageData.IPageContent {

		String getPhone();
	}
}
