// Stand-in for Google Play services maps v2 (com.google.android.gms.maps), a map renderer no registry serves:
// the map's controls (nothing is drawn).
package com.google.android.gms.maps;

public final class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
