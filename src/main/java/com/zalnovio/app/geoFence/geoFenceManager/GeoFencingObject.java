/*
 * Holds one circular geofence (center, radius, lifetime and the transition it watches) and turns
 * it into a Play services Geofence whose request id is the numeric id written as text.
 */
package com.zalnovio.app.geoFence.geoFenceManager;

import com.google.android.gms.location.Geofence;

/**
 * A geofence of the app: a circle around a place, watched for the device entering ("enter") or leaving ("exit") it.
 */
public class GeoFencingObject {

	private final int mId;
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final long mExpirationDuration;
	private final int mTransitionType;

	public GeoFencingObject(int id, double latitude, double longitude, float radius, long expirationDuration,
			String transitionType) {
		mId = id;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mExpirationDuration = expirationDuration;
		// Case is ignored, so "Exit" and "EXIT" both give GEOFENCE_TRANSITION_EXIT. Any other
		// string, null included, leaves the type at 0.
		mTransitionType = "exit".equalsIgnoreCase(transitionType) ? Geofence.GEOFENCE_TRANSITION_EXIT
				: "enter".equalsIgnoreCase(transitionType) ? Geofence.GEOFENCE_TRANSITION_ENTER : 0;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public long getExpirationDuration() {
		return mExpirationDuration;
	}

	public int getTransitionType() {
		return mTransitionType;
	}

	/**
	 * Builds a new Geofence on each call from the stored values. The radius goes to
	 * setCircularRegion, which takes meters, and the expiration goes to setExpirationDuration,
	 * which takes milliseconds.
	 */
	public Geofence toGeofence() {
		return new Geofence.Builder()
				.setRequestId(String.valueOf(mId))
				.setCircularRegion(mLatitude, mLongitude, mRadius)
				.setExpirationDuration(mExpirationDuration)
				.setTransitionTypes(mTransitionType)
				.build();
	}
}
