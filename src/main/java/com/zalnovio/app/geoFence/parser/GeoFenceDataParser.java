/*
 * Turns a JSON array of geofence entries into GeoFencingObject instances and passes the whole list
 * to the GeoFencingManagerImpl singleton in one setFence call. A single parser instance is created
 * lazily on the first getGeoFenceDataParser call and reused after that. setData skips entries that
 * are not JSON objects or that lack a "location" object. createMockData builds a one-element
 * sample array and does not feed it anywhere itself.
 */
package com.zalnovio.app.geoFence.parser;

import com.zalnovio.app.geoFence.geoFenceManager.GeoFencingManagerImpl;
import com.zalnovio.app.geoFence.geoFenceManager.GeoFencingObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceDataParser implements IGeoFencingData {
    public static GeoFenceDataParser mInstance;
    private GeoFenceDataParser() {

    }

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static GeoFenceDataParser getGeoFenceDataParser() {
        if (mInstance == null) {
            mInstance = new GeoFenceDataParser();
        }
        return mInstance;
    }

    @Override
    public void setData(JSONArray geoFencingData) {
        List<GeoFencingObject> resultList = new ArrayList<GeoFencingObject>();
        // The array must not be null, because length() is called on it directly.
        int arrLength = geoFencingData.length();

        for (int i = 0; i < arrLength; ++i) {
            // Get the object.
            JSONObject geoFencingObjectData = geoFencingData.optJSONObject(i);

            // optJSONObject returns null for entries that are not objects, such as numbers or
            // strings, so those entries are dropped without an error.
            if (null != geoFencingObjectData) {
                JSONObject locationObject = geoFencingObjectData.optJSONObject("location");
                if (null == locationObject) {
                    continue;
                }
                // Absent fields fall back to the opt defaults: id and radius become 0, lat and
                // long become NaN, and transition_type becomes an empty string. Every fence gets
                // the same fixed value 3000000, whatever the input holds.
                GeoFencingObject newGeoFencingObject =
                        new GeoFencingObject(geoFencingObjectData.optInt("id"),
                                             locationObject.optDouble("lat"),
                                             locationObject.optDouble("long"),
                                             geoFencingObjectData.optInt("radius_in_meters"),
                                             3000000,
                                             geoFencingObjectData.optString("transition_type"));
                resultList.add(newGeoFencingObject);
            }
        }
        // This call runs even when no entry qualified, so the manager can receive an empty list.
        GeoFencingManagerImpl.getManager().setFence(resultList);
    }

    public JSONArray createMockData() {
        JSONArray resArray = new JSONArray();
        JSONObject newGeoLocationData = new JSONObject();
        try {
            newGeoLocationData.put("lat", 31.909161);
            newGeoLocationData.put("lon", 34.806106);
            newGeoLocationData.put("id", 123456789);
            newGeoLocationData.put("radius", 400);
            newGeoLocationData.put("duration", 300000);
            newGeoLocationData.put("transitionType", 1);
            resArray.put(newGeoLocationData);
        } catch (JSONException e) {

        }
        return resArray;
    }
}
