/*
 * Shows a "show my location" checkbox and reports the device's last known position while it is
 * checked. When the box is checked, location updates are requested from both GPS and network
 * providers. The inner listener stores each new fix in mCurrentLocation. When the box is
 * unchecked, updates are removed and the stored fix is cleared. getControlResult turns that fix
 * into a JSON object, or returns null if no fix has arrived.
 */
package com.zalnovio.app.pages.reports.controls;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.pages.reports.ReportsFragment;
import com.zalnovio.app.pages.reports.data.IReportsPageData;
import com.zalnovio.app.views.CheckedImageView;
import com.zalnovio.app.views.OnCheckStateChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationCheckBoxControl extends CheckBoxControl {

	private LocationListener mLocationListener = null;
	private Location mCurrentLocation;
	private LocationManager mLocationManager;
	
	/**
	 * Minimum movement between updates, in meters, as passed to requestLocationUpdates.
	 */
	private static final float MIN_DISTANCE = 1000;
	/**
	 * Minimum time between updates in milliseconds: 1000*60*60 = 3,600,000, which is one hour.
	 */
	private static final long MIN_TIME = 1000*60*60;

	public LocationCheckBoxControl(IReportsPageData.IReportControl controlData, ReportsFragment reportsFragment) {
		super(controlData, reportsFragment);
		mLocationManager = (LocationManager)reportsFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
		// One listener instance is created up front so the same object can later be passed to
		// removeUpdates.
		mLocationListener = new LocationControlListener();
	}

	@Override
	public View createControl(LayoutInflater inflater, ViewGroup parent, boolean isRtl) {
		super.createControl(inflater, parent, isRtl);
		
		mViewAq.find(R.id.report_page_checkbox_text).text(getTranslatedString("ReportsShowMyLocationMessage", null));
		CheckedImageView checkButton = (CheckedImageView) mViewAq.find(R.id.report_page_checkbox).getView();
		// Checking starts location updates and unchecking stops them, so updates run only while
		// the box is ticked.
		checkButton.setCheckStateChangeListener(new OnCheckStateChangeListener() {
			public void checkStateChanged(View view, boolean checked) {
				if (checked) {
					registerOnLocationChange();
				} else {
					unregisterFromLocationChange();
				}
			}
		});
		
		
		return mViewAq.getView();

	}

	private void unregisterFromLocationChange() {
		// Clearing the fix as well as removing updates means an unchecked box reports null, not a
		// stale position.
		mLocationManager.removeUpdates(mLocationListener);
		mCurrentLocation = null;
	}

	
	@SuppressWarnings("deprecation")
	private void registerOnLocationChange() {
		// Both providers deliver to the same listener, so whichever provider reported most
		// recently decides mCurrentLocation.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME,
				MIN_DISTANCE, mLocationListener);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME,
				MIN_DISTANCE, mLocationListener);
	}
	
	@Override
	public Object getControlResult() {
		// Returns null until the first onLocationChanged call after checking the box.
		return mCurrentLocation == null ? null : locationAsControlData();	
	}

	
	private Object locationAsControlData() {
		// Bearing is written under the key "heading". A JSONException leaves the object with
		// whatever keys were added before the failure.
		JSONObject controlData = new JSONObject();
		try {
			controlData.put("longitude", mCurrentLocation.getLongitude());
			controlData.put("latitude", mCurrentLocation.getLatitude());
			controlData.put("accuracy", mCurrentLocation.getAccuracy());
			controlData.put("speed", mCurrentLocation.getSpeed());
			controlData.put("heading", mCurrentLocation.getBearing());
			controlData.put("altitude", mCurrentLocation.getAltitude());
			controlData.put("altitudeAccuracy", mCurrentLocation.getAccuracy());
		} catch (JSONException e) {
		}
		return controlData;
	}
	
	private class LocationControlListener implements LocationListener {

		public void onLocationChanged(Location location) {
			// Each callback replaces the previous fix; there is no comparison of accuracy between
			// providers.
			mCurrentLocation = location;

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

	}

}
