/*
 * Tracks the device's position through Android's LocationManager and resolves a postal address
 * through Google Play services and a Geocoder. The private constructor asks for one fine-accuracy
 * update; when it arrives the fix is stored and each registered listener receives it, and when a
 * provider is enabled the most accurate last-known fix among enabled providers replaces it. The
 * inner AddressWrapper connects a GoogleApiClient, reads its last location, geocodes it on a
 * background thread and disconnects, and refreshCurrentAddress repeats that cycle. Distances are
 * measured from whatever fix is stored, so they stay null until one exists.
 */
package com.zalnovio.app.Location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zalnovio.app.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The {@link LocationManager} wrapper
 */
public class LocationManagerImpl implements ILocation {

    private final Context mContext;

    private final LocationManager mLocationManager;

    private Location mLocation;

    private ArrayList<IGetLocationOnceWhenBecameAvailable> mLocationListeners;

    private IAddressWrapper mAddressWrapper;


    /**
     * Callbacks for the single update are delivered on the constructing thread's Looper, so this
     * should run on a thread that has one, such as the main thread. Creating the AddressWrapper at
     * the end starts its client connection immediately.
     */
    private LocationManagerImpl(Context context) {
        this.mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        mLocationManager.requestSingleUpdate(criteria, locationListener, Looper.myLooper());
        mAddressWrapper = new AddressWrapper();
    }

    /**
     * Chooses by the accuracy radius, where smaller is better: with a gps fix at 5 m and a network
     * fix at 30 m, the gps one is kept. Clearing mLocation first means that when no enabled
     * provider has a cached fix, the stored location becomes null.
     */
    private void searchForProviders(){
        List<String> allProviders = mLocationManager.getProviders(true);
        mLocation = null;
        for (String provider :
                allProviders) {
            Location lastLocation = mLocationManager.getLastKnownLocation(provider);
            if(lastLocation != null && (mLocation == null || lastLocation.getAccuracy() < mLocation.getAccuracy())){
                mLocation = lastLocation;
            }
        }
    }

    @Override
    public Location getCurrentLocation() {
        return mLocation;
    }

    @Override
    public void addLocationOnceWhenBecameAvailableListener(IGetLocationOnceWhenBecameAvailable listener){
        if(mLocationListeners == null){
            mLocationListeners = new ArrayList<IGetLocationOnceWhenBecameAvailable>();
        }
        mLocationListeners.add(listener);
    }

    @Override
    public void removeLocationOnceWhenBecameAvailableListener(IGetLocationOnceWhenBecameAvailable listener) {
        if(mLocationListeners != null){
            mLocationListeners.remove(listener);
        }
    }

    /**
     * Hands the same stored location to every listener, and listeners remain registered
     * afterwards. A listener should not add or remove listeners from inside its callback, because
     * the list is being walked by a for-each loop at that moment.
     */
    private void notifyListeners(){
        if(mLocationListeners != null && mLocationListeners.size() > 0){
            for (IGetLocationOnceWhenBecameAvailable listner :
                    mLocationListeners){
                listner.getLocationOnceWhenBecameAvailable(mLocation);
            }
        }
    }

    @Override
    public IAddressWrapper getCurrentAddress() {
        return mAddressWrapper;
    }

    @Override
    public void refreshCurrentAddress(){
        mAddressWrapper.buildGoogleApiClient();
    }

    /**
     * Result is in metres from Location.distanceTo, or null when no fix has been stored yet.
     */
    @Override
    public Float getDistanceFromMyLocation(Double itemLon, Double itemLat){
        Float distance = null;
        if(mLocation != null){
            Location itemLocation = new Location("");
            itemLocation.setLongitude(itemLon);
            itemLocation.setLatitude(itemLat);
            distance = mLocation.distanceTo(itemLocation);
        }
        return distance;
    }

    /**
     * LocationListener
     */
    private final android.location.LocationListener locationListener = new android.location.LocationListener() {

        // Stores the new fix before notifying, so listeners that call getCurrentLocation see the
        // same value they were passed.
        public void onLocationChanged(Location location) {
            mLocation = location;
            notifyListeners();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // Only refreshes the stored fix from cached locations; listeners are not notified on this
        // path.
        public void onProviderEnabled(String s) {
            searchForProviders();
        }

        public void onProviderDisabled(String arg0) {
        }
    };

    /**
     * Getters return null until a geocode succeeds; afterwards they hold the first result of the
     * latest successful lookup.
     */
    public class AddressWrapper implements IAddressWrapper, GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        private GoogleApiClient mGoogleApiClient;
        private String mAddress;
        private String mCity;
        private String mState;
        private String mZipCode;
        private String mCountry;
        private Location mLastLocation;

        public AddressWrapper(){
            this.buildGoogleApiClient();
        }

        /**
         * Synchronized on the wrapper so that two concurrent refreshes cannot interleave while
         * replacing and connecting the client.
         */
        synchronized public void buildGoogleApiClient() {
            mGoogleApiClient = new GoogleApiClient.Builder(LocationManagerImpl.this.mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            mGoogleApiClient.connect();
        }

        /**
         * Requests at most one address and copies its fields. Any exception, for example an
         * IOException when the network is unavailable, is logged and the earlier values remain.
         */
        private void initGeoCoder(){
            Geocoder geocoder = new Geocoder(LocationManagerImpl.this.mContext, Locale.getDefault());
            if(mLastLocation != null){
                Double lon = mLastLocation.getLongitude();
                Double lat = mLastLocation.getLatitude();
                if(lon == null || lat == null){
                    return;
                }
                double longitude = lon.doubleValue();
                double latitude = lat.doubleValue();
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if(addresses != null && addresses.size() > 0){
                        Address address = addresses.get(0);
                        if(address != null){
                            mAddress = address.getAddressLine(0);
                            mCity = address.getLocality();
                            mState = address.getAdminArea();
                            mZipCode = address.getPostalCode();
                            mCountry = address.getCountryName();
                        }
                    }
                } catch (Exception e){
                    Utils.Log.w(getClass().getName(), "Failed to use Geo Coder to get current location.", e);
                }
            }
        }

        @Override
        public String getAddress() {
            return mAddress;
        }

        @Override
        public String getCity() {
            return mCity;
        }

        @Override
        public String getCountry() {
            return mCountry;
        }

        @Override
        public String getState() {
            return mState;
        }

        @Override
        public String getZipCode() {
            return mZipCode;
        }

        @Override
        public void onConnected(Bundle bundle) {
            Utils.Log.v(getClass().getName(), "Connected to GoogleApiClient");
            // The fused provider may have no cached fix, in which case this is null and no lookup
            // is started.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(mLastLocation != null){
                // the geocoder looks the address up on the network: off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initGeoCoder();
                    }
                }).start();
            }
            // Disconnects straight after reading, since the geocoding thread needs only the saved
            // location and not the client.
            mGoogleApiClient.disconnect();
        }

        @Override
        public void onConnectionSuspended(int i) {
        }

        /**
         * Only logs the error code; the address fields keep their previous values, which are null
         * if no lookup has succeeded yet.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Utils.Log.e(getClass().getName(), "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        }
    }
}
