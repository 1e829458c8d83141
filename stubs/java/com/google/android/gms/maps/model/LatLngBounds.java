// Stand-in for Google Play services maps v2 (com.google.android.gms.maps.model), a map renderer no registry serves:
// the box around some places.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public static final class Builder {

        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
