/*
 * Map page data whose contents are places with a latitude, a longitude and an address.
 */
package com.zalnovio.app.pages.map.data;

import com.zalnovio.app.pages.data.IPageData;

public interface IMapPageData extends IPageData<IMapPageData.IMapContent> {

	interface IMapContent extends IPageData.IPageContent {
		double getLongitude();
		double getLatitude();
		String getAddress();
	}
}
