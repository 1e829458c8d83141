/*
 * Holds one map point's coordinates, title and address, parsed from the first item of a JSON
 * array.
 */
package com.zalnovio.app.pages.map;

import com.zalnovio.app.ParseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoPointData { 
	private double mLat; 
	private double mLng; 
	private String mTitle; 
	private String mAddress; 

	/**
	 * Takes longitude before latitude, the reverse of the field order.
	 */
	GeoPointData(double longitude, double latitude, String title, String address) { 
		mLng = longitude; 
		mLat = latitude; 
		mTitle = title; 
		mAddress = address;
	} 

	public double getLng() { 
		return mLng; 
	} 

	public double getLat() { 
		return mLat; 
	}

	public String getTitle() { 
		return mTitle; 
	} 

	public String getAddress() { 
		return mAddress; 
	} 

	public static GeoPointData parsePoint(JSONArray mapData) throws JSONException {
		// Only index 0 is read; an empty array, or a missing location, lat or lng, throws
		// JSONException.
		JSONObject mapItem = mapData.getJSONObject(0); 
		JSONObject center = mapItem.getJSONObject("location"); 
		double lat = center.getDouble("lat"); 
		double lng = center.getDouble("lng"); 
		String title = ParseUtils.getStringValueNotNull(mapItem, "header"); 
		// optJSONObject gives null when there is no address object, and that null is passed to
		// ParseUtils.
		String address = ParseUtils.getStringValueNotNull(mapItem.optJSONObject("address"), "text"); 
		return new GeoPointData(lng, lat, title, address); 
	} 
}
