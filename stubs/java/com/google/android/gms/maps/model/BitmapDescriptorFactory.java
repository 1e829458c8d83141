// Stand-in for Google Play services maps v2 (com.google.android.gms.maps.model), a map renderer no registry serves:
// makes marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
