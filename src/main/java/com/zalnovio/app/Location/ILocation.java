/*
 * Contract for a location source: a current fix, listeners told when a fix arrives, an
 * IAddressWrapper holding a reverse-geocoded address that buildGoogleApiClient or
 * refreshCurrentAddress resolves again, and distance from the current fix.
 */
package com.zalnovio.app.Location;

import android.location.Location;

public interface ILocation {

    public interface IGetLocationOnceWhenBecameAvailable {
        void getLocationOnceWhenBecameAvailable(Location location);
    }

    public interface IAddressWrapper {
        String getAddress();

        String getCity();

        String getCountry();

        String getState();

        String getZipCode();

        void buildGoogleApiClient();

    }

    Location getCurrentLocation();

    void addLocationOnceWhenBecameAvailableListener(IGetLocationOnceWhenBecameAvailable listener);

    void removeLocationOnceWhenBecameAvailableListener(IGetLocationOnceWhenBecameAvailable listener);

    IAddressWrapper getCurrentAddress();

    void refreshCurrentAddress();

    /**
     * Takes longitude before latitude; LocationManagerImpl returns null here while it has no fix.
     */
    Float getDistanceFromMyLocation(Double lon, Double lat);
}
