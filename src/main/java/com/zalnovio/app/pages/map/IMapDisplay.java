/*
 * Declares the contract for showing a titled map page from a list of markers, each holding
 * latitude, longitude, title and address.
 */
package com.zalnovio.app.pages.map;

import android.support.v4.app.FragmentActivity;

import java.util.List;

public interface IMapDisplay {
	
	public static final int MAP_ACTIVITY_CODE = 77;
	
	public class MapMarker {
        private double mLatitude;
        private double mLongitude;
        private String mTitle;
        private String mAddress;

        /**
         * Latitude comes first, then longitude.
         */
        public MapMarker(double latitude, double longitude, String title, String address) {
        	mLongitude = longitude;
        	mLatitude = latitude;
        	mTitle = title;
        	mAddress = address;
        }

        public double getLongitude() {
        	return mLongitude;
        }

        public double getLatitude() {
        	return mLatitude;
        }

        public String getTitle() {
        	return mTitle;
        }

        public String getAddress() {
        	return mAddress;
        }
    }
	
	/**
	 * Receives the host activity, the page title and the markers; the type of the returned Object
	 * is left to each implementation.
	 */
	Object showMap(FragmentActivity context, String pageTitle, List<MapMarker> markers);

}
