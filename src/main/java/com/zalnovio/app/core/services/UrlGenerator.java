/*
 * Fills {name} placeholders in URL templates with URL-encoded values. It uses a lazily created
 * shared instance whose default parameters, always including the device type, are applied before
 * the caller's values.
 */
package com.zalnovio.app.core.services;

import com.zalnovio.app.DeviceSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlGenerator {

    private JSONObject mDefaultParams;
    private static UrlGenerator mInstance;
    private static final String DEVICE_TYPE_PARAM_KEY = "deviceType";

    public static UrlGenerator getInstance() {
        if (mInstance == null) {
            mInstance = new UrlGenerator();
        }
        return mInstance;
    }

    private UrlGenerator() {
        mDefaultParams = new JSONObject();
        addDefaultParams(null);
    }

    /**
     * Values are stored as strings, and deviceType is written last, so it always replaces a
     * caller-supplied deviceType key.
     */
    public void addDefaultParams(JSONObject params) {
        try {
            if (params != null) {
                Iterator<?> keys = params.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = params.getString(key);
                    mDefaultParams.put(key, value);
                }
            }
            mDefaultParams.put(DEVICE_TYPE_PARAM_KEY, DeviceSettings.getDeviceType());
        } catch (JSONException e) {
        }
    }

    /**
     * Defaults are substituted first, so paramValues cannot change a placeholder that is also in
     * the defaults; placeholders with no matching key stay in the URL unchanged.
     */
    public String generateUrl(String template, JSONObject paramValues) {
         String defaultParamsResolved = innerGenerateUrl(template, mDefaultParams);
         return innerGenerateUrl(defaultParamsResolved, paramValues);
    }

    private static String innerGenerateUrl(String template, JSONObject paramValues) {
        String result = template;
        try {
            if (paramValues != null) {
                Iterator<?> keys = paramValues.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = paramValues.getString(key);
                    if (value != null) {
                        try {
                            // URLEncoder turns a space into '+', which is then replaced by %20, so
                            // "a b" becomes "a%20b"; a literal '+' is already encoded as %2B and
                            // is unaffected.
                            value = URLEncoder.encode(value, "utf-8");
                            value = value.replaceAll("\\+", "%20");
                        } catch (UnsupportedEncodingException e) {
                        } finally {
                            result = result.replace("{" + key + "}", value);
                        }
                    }
                }
            }
        } catch (JSONException e) {}

        return result;
    }
}
