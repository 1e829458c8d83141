/*
 * Persists geofence parameters in private SharedPreferences, one entry per field, keyed by fence
 * id. setGeofence writes the five fields, getGeofence reads them back into a GeoFencingObject, and
 * clearGeofence removes them. A single shared instance is used; init must run with an Activity
 * before reads or writes, because until then mPrefs can be null.
 */
package com.zalnovio.app.geoFence.geoFenceManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;

public class GeoFenceStore
{

    private static final String SHARED_PREFERENCES = "SharedPreferences";
    private SharedPreferences mPrefs = null;
    /**
     * Sentinel defaults returned by SharedPreferences for absent keys; getGeofence treats any
     * field equal to them as missing.
     */
    public static final float INVALID_FLOAT_VALUE = -999.0f;
    public static final int INVALID_INT_VALUE = -999;
    public static final long INVALID_LONG_VALUE = -999l;
    private static Activity mContext = null;
    private static GeoFenceStore mInstance = null;

    public static final String KEY_PREFIX =
            "com.zalnovio.app.geofence.KEY";
    public static final String KEY_LATITUDE = KEY_PREFIX + "_LATITUDE";
    public static final String KEY_LONGITUDE = KEY_PREFIX + "_LONGITUDE";
    public static final String KEY_RADIUS = KEY_PREFIX + "_RADIUS";
    public static final String KEY_EXPIRATION_DURATION = KEY_PREFIX + "_EXPIRATION_DURATION";
    public static final String KEY_TRANSITION_TYPE = KEY_PREFIX + "_TRANSITION_TYPE";

    private GeoFenceStore()
    {
    }

    private GeoFenceStore(Context context)
    {
        mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The first call normally happens before init has stored an Activity, so the instance is built
     * without preferences and init fills mPrefs in later.
     */
    public static GeoFenceStore getGeoFenceStore()
    {
        if(null == mInstance)
        {
            mInstance = (null != mContext) ? new GeoFenceStore(mContext) : new GeoFenceStore();
        }
        return mInstance;
    }

    /**
     * Sets mPrefs only if still null, so later calls with another Activity keep the first
     * preferences object.
     */
    public void init(Activity context)
    {
        mContext = context;
        if (null == mPrefs)
        {
            mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns null unless all five fields are stored; lat and lon are read as floats because
     * setGeofence stores them that way.
     */
    public GeoFencingObject getGeofence(String id)
    {
        double lat = mPrefs.getFloat(getGeofenceFieldKey(id, KEY_LATITUDE), INVALID_FLOAT_VALUE);
        double lon = mPrefs.getFloat(getGeofenceFieldKey(id, KEY_LONGITUDE), INVALID_FLOAT_VALUE);
        float radius = mPrefs.getFloat(getGeofenceFieldKey(id, KEY_RADIUS), INVALID_FLOAT_VALUE);
        long expirationDuration = mPrefs.getLong(getGeofenceFieldKey(id, KEY_EXPIRATION_DURATION), INVALID_LONG_VALUE);
        int transitionType = mPrefs.getInt(getGeofenceFieldKey(id, KEY_TRANSITION_TYPE), INVALID_INT_VALUE);

        // If none of the values is incorrect, return the object.
        if (lat != INVALID_FLOAT_VALUE
                && lon != INVALID_FLOAT_VALUE
                && radius != INVALID_FLOAT_VALUE
                && expirationDuration != INVALID_LONG_VALUE
                && transitionType != INVALID_INT_VALUE)
        {

            // Integer.valueOf throws NumberFormatException when id is not a decimal integer, so
            // stored fences need numeric ids.
            return new GeoFencingObject(Integer.valueOf(id), lat, lon, radius, expirationDuration, getTransitionType(transitionType));
        }
        else
        {
            // Otherwise, return null.
            return null;
        }
    }

    /**
     * Maps the stored code to "enter" or "exit"; any other value, including a combined
     * enter-and-exit code, becomes "invalid".
     */
    private String getTransitionType(int transitionType)
    {
        String transition = "invalid";

        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER)
        {
            transition = "enter";
        }
        else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT)
        {
            transition = "exit";
        }
        return transition;

    }


    /**
     * Latitude and longitude are narrowed to float before storing, so values read back can differ
     * slightly from the originals; commit writes synchronously on the calling thread.
     */
    public void setGeofence(String id, GeoFencingObject geofence) {
        // Get a SharedPreferences editor instance.
        SharedPreferences.Editor editor = mPrefs.edit();

        // Write the Geofence values to SharedPreferences
        editor.putFloat(getGeofenceFieldKey(id, KEY_LATITUDE), (float) geofence.getLatitude());
        editor.putFloat(getGeofenceFieldKey(id, KEY_LONGITUDE), (float) geofence.getLongitude());
        editor.putFloat(getGeofenceFieldKey(id, KEY_RADIUS), geofence.getRadius());
        editor.putLong(getGeofenceFieldKey(id, KEY_EXPIRATION_DURATION), geofence.getExpirationDuration());
        editor.putInt(getGeofenceFieldKey(id, KEY_TRANSITION_TYPE), geofence.getTransitionType());

        // Commit the changes
        editor.commit();
    }

    /**
     * Removes all five keys in one commit; ids with nothing stored are left as they are.
     */
    public void clearGeofence(String id)
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(getGeofenceFieldKey(id, KEY_LATITUDE));
        editor.remove(getGeofenceFieldKey(id, KEY_LONGITUDE));
        editor.remove(getGeofenceFieldKey(id, KEY_RADIUS));
        editor.remove(getGeofenceFieldKey(id, KEY_EXPIRATION_DURATION));
        editor.remove(getGeofenceFieldKey(id, KEY_TRANSITION_TYPE));
        editor.commit();
    }



    /**
     * Each field name already holds the prefix, so id "7" with KEY_RADIUS gives
     * "com.zalnovio.app.geofence.KEY_7_com.zalnovio.app.geofence.KEY_RADIUS".
     */
    private String getGeofenceFieldKey(String id, String fieldName) {
        return KEY_PREFIX + "_" + id + "_" + fieldName;
    }

}
