// Stand-in for Google Play services (com.google.android.gms.common.api), which no registry serves:
// a client that "connects" by checking the device has what the added APIs need (for LocationServices.API,
// Android's own LocationManager) and reports the outcome on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    /** The error code Play services reports when an added API is not available on the device. */
    private static final int API_UNAVAILABLE = 16;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Api> apis;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingConnect;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
        this.apis = new ArrayList<Api>(builder.apis);
    }

    /** Posts onConnected(null) to the callbacks, or onConnectionFailed if an added API cannot work here. */
    public synchronized void connect() {
        if (connected || pendingConnect != null) {
            return;
        }
        // Availability here depends only on whether LocationServices.API was added and whether the
        // device has a LocationManager. The real client instead connects to the Play services app
        // on the device.
        final boolean available = !apis.contains(LocationServices.API) || hasLocationManager();
        pendingConnect = new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (pendingConnect != this) {
                        return;
                    }
                    pendingConnect = null;
                    connected = available;
                }
                if (available) {
                    for (ConnectionCallbacks callback : callbacks) {
                        callback.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(API_UNAVAILABLE);
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        };
        mainHandler.post(pendingConnect);
    }

    /** Drops the connection, and a connect still pending. */
    public synchronized void disconnect() {
        if (pendingConnect != null) {
            mainHandler.removeCallbacks(pendingConnect);
            pendingConnect = null;
        }
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    private boolean hasLocationManager() {
        return context != null && context.getSystemService(Context.LOCATION_SERVICE) instanceof LocationManager;
    }
}
