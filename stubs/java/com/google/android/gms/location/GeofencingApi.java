// Stand-in for Google Play services location (com.google.android.gms.location), which no registry serves:
// watches the added geofences with Android's own LocationManager (the device's position) and sends the
// pending intent, as Play services does, when the device enters or leaves one.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches the GPS provider on the main looper and, for each position, compares the distance to
 * every unexpired region with its radius, keeping the set of ids the device is inside; changes go
 * out as one enter intent and one exit intent. Unlike Play services, where GeofencingApi is an
 * interface, the result here is always status 0, without checking permission or whether location
 * is available.
 */
public final class GeofencingApi {

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            final PendingIntent pendingIntent) {
        final Context context = client.getContext();
        final List<Geofence> fences = request.geofences;
        final Set<String> inside = new HashSet<String>();
        final boolean initialEnter = request.initialTrigger == GeofencingRequest.INITIAL_TRIGGER_ENTER;
        final boolean[] first = {true};
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                List<String> entered = new ArrayList<String>();
                List<String> left = new ArrayList<String>();
                for (Geofence fence : fences) {
                    Geofence.Region region = (Geofence.Region) fence;
                    if (System.currentTimeMillis() > region.expiresAt) {
                        continue;
                    }
                    float[] distance = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            region.latitude, region.longitude, distance);
                    boolean isInside = distance[0] <= region.radius;
                    if (isInside) {
                        // inside at the first position counts as entering only with the initial trigger
                        if (inside.add(region.requestId) && (!first[0] || initialEnter)
                                && (region.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                            entered.add(region.requestId);
                        }
                    } else if (!isInside && inside.remove(region.requestId)
                            && (region.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                        left.add(region.requestId);
                    }
                }
                first[0] = false;
                send(context, pendingIntent, Geofence.GEOFENCE_TRANSITION_ENTER, entered);
                send(context, pendingIntent, Geofence.GEOFENCE_TRANSITION_EXIT, left);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
        return new PendingResult<Status>(new Status(0));
    }

    private static void send(Context context, PendingIntent pendingIntent, int transition, List<String> ids) {
        if (ids.isEmpty()) {
            return;
        }
        Intent event = new Intent();
        event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        event.putExtra(GeofencingEvent.EXTRA_IDS, ids.toArray(new String[ids.size()]));
        try {
            pendingIntent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            // the app no longer listens
        }
    }
}
