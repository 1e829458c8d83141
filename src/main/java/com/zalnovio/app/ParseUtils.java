/*
 * Static helpers that read a string from a JSONObject and return a fallback instead of null when
 * the object is null or the key is missing or set to JSON null.
 */
package com.zalnovio.app;

import org.json.JSONObject;

/**
 * Parse utility methods.
 *
 */
public final class ParseUtils {

    public static final String EMPTY_STRING = "";
    
    private ParseUtils() {

    }

    /**
     * Uses the empty string as the fallback.
     */
    public static String getStringValueNotNull(JSONObject jsonObj, String key) {
        return getStringValueNotNull(jsonObj, key, EMPTY_STRING);
    }
    
    public static String getStringValueNotNull(JSONObject jsonObj, String key, String def) {
        String result = def;
        if (jsonObj != null) {
            if (!jsonObj.isNull(key)){
                result = jsonObj.optString(key, def);
            }
        }
        return result;
    }
    
    /**
     * An empty string value also counts as missing, and a null def becomes the empty string. For
     * example, {"k":""} with def "x" gives "x".
     */
    public static String getStringValueNotEmpty(JSONObject jsonObj, String key, String def) {
        String result = null;
        if (jsonObj != null) {
            if (!jsonObj.isNull(key)){
                result = jsonObj.optString(key, null);
                if (result != null && result.isEmpty()) {
                    result = null;
                }
            }
        }
        if (result == null) {
            result = def == null ? EMPTY_STRING : def; 
        }
        return result;
    }
}
