package com.zalnovio.app.pages.map;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.R;

import java.util.List;

/**
 * The app's map display: the markers on the web map page (MapsWebViewFragment), which needs no Play services.
 */
public class WebMapDisplay implements IMapDisplay {

	@Override
	public Object showMap(FragmentActivity context, String pageTitle, List<MapMarker> markers) {
		return new MapsWebViewFragment(markers, context.getString(R.string.google_maps_api_key));
	}
}
