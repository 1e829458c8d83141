/*
 * Contract for a receiver of raw geofence data delivered as a JSON array.
 */
package com.zalnovio.app.geoFence.parser;

import org.json.JSONArray;

public interface IGeoFencingData {
    public void setData(JSONArray geoFencingData);
}
