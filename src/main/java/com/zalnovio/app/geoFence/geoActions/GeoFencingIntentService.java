/*
 * Receives geofence transition intents from Location Services and starts a DownloadGeofenceData
 * task for each geofence that was entered or exited. Errors are only logged and other transition
 * types are ignored.
 */
package com.zalnovio.app.geoFence.geoActions;

import android.app.IntentService;
import android.content.Intent;

import com.zalnovio.app.Utils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeoFencingIntentService extends IntentService
{
    public GeoFencingIntentService()
    {
        super("GeoFencingIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On error the event carries no transition data, so the code only logs the code and
        // returns.
        if (geofencingEvent.hasError())
        {
            String errorMessage = "Location Services error: " +
                    Integer.toString(geofencingEvent.getErrorCode());
            Utils.Log.e(getClass().getName(), errorMessage);

        }
        else
        {
            int transition = geofencingEvent.getGeofenceTransition();
            // Test that the reported transition was of interest.
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT)
            {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                for (Geofence geofence : triggeringGeofences)
                {
                    String geoFenceId = geofence.getRequestId();
                    String defaultPushMessage = "default push message";
                    DownloadGeofenceData downloadGeofencePush = new DownloadGeofenceData(this);
                    // "true" asks the task to download extra fence data; the trailing "" is only
                    // there to reach the four arguments the task requires.
                    downloadGeofencePush.execute(defaultPushMessage, geoFenceId, "true",  "");
                }

            }
        }
    }
}
