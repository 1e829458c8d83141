// Stand-in for Google Play services maps v2 (com.google.android.gms.maps), a map renderer no registry serves:
// a map that draws nothing; the app shows its maps on the web map page instead.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
    }
}
