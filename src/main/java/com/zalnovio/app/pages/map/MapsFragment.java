/*
 * Shows a native Google map with one marker for each supplied MapMarker and then moves the camera
 * to frame them. onCreateView builds the base map view and, when a map instance is available,
 * enables the my-location layer. It adds each marker with a shared icon while collecting the
 * marker positions into a bounds builder. It then animates the camera to fit all markers, or zooms
 * in on a lone marker. Colors from LayoutApplier are applied to the view on both return paths.
 */
package com.zalnovio.app.pages.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.map.IMapDisplay.MapMarker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapsFragment extends SupportMapFragment
{

	/**
	 * Kept as passed in; a null list means no markers are added and the camera is left where it
	 * is.
	 */
	private final List<MapMarker> mMarkers;

	public MapsFragment(List<MapMarker> markers)
	{
		mMarkers = markers;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// When getMap returns null there is no map to configure, so only the colors are applied
		// before returning.
		GoogleMap gMap = getMap();
		if (gMap == null)
		{
			LayoutApplier.getInstance().applyColors(v);
			return v;
		}

		gMap.setMyLocationEnabled(true);
		gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		LatLng otherLoc = null;
		Marker locationMarker;
		// A single descriptor is created once and reused as the icon for every marker.
		BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
		
		if (mMarkers != null)
		{

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// Collect the bounds of all markers
			for (MapMarker marker : mMarkers)
			{
				// After the loop this holds the last marker's position, which the single-marker
				// case zooms to.
				otherLoc = new LatLng(marker.getLatitude(), marker.getLongitude());

				// Adding location specific markers in the map
				locationMarker = gMap.addMarker(new MarkerOptions().position(otherLoc).title(marker.getTitle())
						.snippet(marker.getAddress()).icon(locationIcon));
				builder.include(locationMarker.getPosition());
			}
			
			gMap.getUiSettings().setCompassEnabled(true);
			gMap.getUiSettings().setZoomControlsEnabled(true);

			// This stays null when the list is empty; skipping the camera step then avoids
			// building bounds that contain no points.
			if (null != otherLoc)
			{
				CameraUpdate update  = null;
				if (mMarkers.size() > 1)
				{
					 // With several markers the map fits the collected bounds, passing width 25,
					 // height 25 and padding 5 to newLatLngBounds.
					 update = CameraUpdateFactory.newLatLngBounds(builder.build(), 25, 25, 5);
				}
				else
				{
					 // With exactly one marker there is no area to fit, so the camera centers on
					 // it at zoom level 16.
					 update = CameraUpdateFactory.newLatLngZoom(otherLoc, 16);
				}
				
				gMap.animateCamera(update);
			}
		}
		
		LayoutApplier.getInstance().applyColors(v);
		
		return v;
	}
}
