// Stand-in for Google Play services maps v2 (com.google.android.gms.maps.model), a map renderer no registry serves:
// a place.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
