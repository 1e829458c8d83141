/*
 * Builds the map page: the page's contents with complete data become markers, and the app's map
 * displayer turns them into a fragment. renderUI keeps the activity first because showMap needs
 * it, so getPageFragment depends on renderUI having run.
 */
package com.zalnovio.app.pages.map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.map.data.IMapPageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The map page: a marker for each of the page's places.
 */
public class MapController extends BasePageController<IMapPageData> {

	private FragmentActivity mActivity;

	public MapController(IPageData pageData) {
		super(pageData);
	}

	@Override
	protected boolean renderUI(FragmentActivity activity, int defaultTab) {
		mActivity = activity;
		return super.renderUI(activity, defaultTab);
	}

	@Override
	public Fragment getPageFragment() {
		List<IMapDisplay.MapMarker> markers = new ArrayList<IMapDisplay.MapMarker>();
		for (int i = 0; i < mNewPageData.getNumberOfContents(); i++) {
			IMapPageData.IMapContent place = mNewPageData.getContent(i);
			// Skips null contents and those flagged as missing data; for example, 3 contents with
			// one missing give 2 markers.
			if (place != null && !place.isMissingData()) {
				markers.add(new IMapDisplay.MapMarker(place.getLatitude(), place.getLongitude(), place.getTitle(), place.getAddress()));
			}
		}
		Object map = Injector.getInstance().inject(IAppData.class).getMapDisplayer().showMap(mActivity, mNewPageData.getLabel(), markers);
		// A displayer result that is not a Fragment gives null.
		return map instanceof Fragment ? (Fragment) map : null;
	}
}
