package com.zalnovio.app.data;

/**
 * A place on the map
 */
public interface IGeoLocation {
	double getLatitude();
	double getLongitude();
}
