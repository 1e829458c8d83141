// Stand-in for Google Play services maps v2 (com.google.android.gms.maps), a map renderer no registry serves:
// the map's controls.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled;
    private boolean zoomControlsEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
