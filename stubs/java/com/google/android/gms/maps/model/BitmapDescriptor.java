// Stand-in for Google Play services maps v2 (com.google.android.gms.maps.model), a map renderer no registry serves:
// a marker's icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
