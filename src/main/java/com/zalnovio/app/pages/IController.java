/*
 * Minimal contract for page controllers: expose the page data and show a map for given markers.
 */
package com.zalnovio.app.pages;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.map.IMapDisplay;

import java.util.List;

public interface IController <P extends IPageData>{
	P getIPageData();
	boolean showMap(FragmentActivity activity, List<IMapDisplay.MapMarker> mapMarkers);
}
