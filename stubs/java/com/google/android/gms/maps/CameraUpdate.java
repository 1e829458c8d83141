// Stand-in for Google Play services maps v2 (com.google.android.gms.maps), a map renderer no registry serves:
// where the camera would go.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
