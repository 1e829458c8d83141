// Stand-in for Google Play services location (com.google.android.gms.location), which no registry serves:
// the geofence transition carried by the intent the stand-in GeofencingApi sends.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_ids";

    private final int transition;
    private final List<Geofence> triggering = new ArrayList<Geofence>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        for (int i = 0; ids != null && i < ids.length; i++) {
            triggering.add(new Geofence.Builder().setRequestId(ids[i]).build());
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return transition == -1;
    }

    /**
     * Any error gives the fixed code 1000 in this stub, where Play services returns the error code
     * that the intent carries.
     */
    public int getErrorCode() {
        return hasError() ? 1000 : 0;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
