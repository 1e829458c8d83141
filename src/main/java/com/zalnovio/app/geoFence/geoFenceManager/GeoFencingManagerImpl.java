/*
 * Registers a list of geofences with Google Play Services location APIs so their transitions reach
 * GeoFencingIntentService. init must run first: it builds the GoogleApiClient. setFence stores the
 * fence objects and starts a connection. onConnected converts the objects to Geofence instances
 * and submits one request. onResult logs the outcome and disconnects, so each setFence call is one
 * connect, register, disconnect cycle.
 */
package com.zalnovio.app.geoFence.geoFenceManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.zalnovio.app.Utils;
import com.zalnovio.app.geoFence.geoActions.GeoFencingIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class GeoFencingManagerImpl implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    protected static final String TAG = "creating-and-monitoring-geofences";
    /**
     * Rebuilt from mGeoFenceObjectsList on each connection; it holds exactly what the latest
     * request registered.
     */
    private List<Geofence> mGeofenceList;
    private PendingIntent mGeofenceRequestIntent;
    private List<GeoFencingObject> mGeoFenceObjectsList;
    private GoogleApiClient mLocationClient;
    private static GeoFencingManagerImpl mInstance = null;
    /**
     * An enum used to track the type of request so that the correct action can be taken
     * when Location Services is connected.
     *
     */
    private enum REQUEST_TYPE {REQUEST_ADD, REQUEST_REMOVE}

    // Store the type of Location Services client request.
    private REQUEST_TYPE mRequestType;

    // Flag that indicates if a request is underway.
    private boolean mInProgress;
    private static Activity mContext = null;


    private GeoFencingManagerImpl(){}

    /**
     * Lazily created shared instance; creation is not synchronized, so it must be called from one
     * thread.
     */
    public static GeoFencingManagerImpl getManager()
    {
        if(null == mInstance)
        {
            mInstance = new GeoFencingManagerImpl();

        }
        return mInstance;
    }

    /**
     * Replaces the client and the Geofence list on each call but keeps any fence objects already
     * passed to setFence.
     */
    public void init(Activity context)
    {
        mContext = context;
        // Start with the request flag set to false
        mInProgress = false;
        buildGoogleApiClient();
        mGeofenceList = new ArrayList<Geofence>();
         if(null == mGeoFenceObjectsList)
         {
             mGeoFenceObjectsList = new ArrayList<GeoFencingObject>();
         }

    }

    /**
     * The list is stored by reference and read in onConnected, so changing it before connection
     * finishes changes what is registered; an empty list connects but registers nothing and never
     * disconnects.
     */
    public void setFence(List<GeoFencingObject> geoFencePoints)
    {
        mGeoFenceObjectsList = geoFencePoints;
        mLocationClient.connect();
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so
     * repeated registrations deliver to the same service intent.
     */
    private PendingIntent getTransitionPendingIntent()
    {
        Intent intent = new Intent(mContext, GeoFencingIntentService.class);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected synchronized void buildGoogleApiClient()
    {
        mLocationClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Utils.Log.v(TAG, "Connected to GoogleApiClient");
        if(null != mGeoFenceObjectsList && mGeoFenceObjectsList.size() > 0)
        {
            mGeofenceRequestIntent = getTransitionPendingIntent();
            // Cleared first so fences from an earlier connection are not registered twice.
            mGeofenceList.clear();

            for(int i = 0;i < mGeoFenceObjectsList.size();i++)
            {
                mGeofenceList.add(mGeoFenceObjectsList.get(i).toGeofence());
            }
            // Register the geofences.
            try {
                // Without location permission the call throws SecurityException, which is logged;
                // no result callback is set then and the client stays connected.
                LocationServices.GeofencingApi.addGeofences(mLocationClient, getGeofencingRequest(),
                        mGeofenceRequestIntent).setResultCallback(this);
            }
            catch (SecurityException e)
            {
                Utils.Log.e(getClass().getName(), "Invalid location permission. " +
                        "You need to use ACCESS_FINE_LOCATION with geofences", e);
            }

        }
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Fences the device is already inside when they are added fire an enter transition right
        // away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Utils.Log.v(TAG, "Connection suspended");
        mLocationClient.connect();
    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Utils.Log.e(getClass().getName(), "Adding the geofencing points was successful");
        } else {
            // If adding the geofences failed
            Utils.Log.e(getClass().getName(), "Adding the geofencing points failed");
        }
        // Disconnects after both outcomes; the next setFence connects again.
        mLocationClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Utils.Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }
}
