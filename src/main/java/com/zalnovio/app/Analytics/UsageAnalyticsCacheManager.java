/*
 * Keeps a list of usage-analytics JSON objects in memory and mirrors it to preferences under
 * "usagesJsonArray", so it survives restarts. The constructor reloads the list, each add rewrites
 * the whole stored array, and removeAllUsages clears both copies. A separate JSON string can be
 * stashed with setTempUsagesString, then either merged row by row into the main list or dropped
 * with resetTempUsagesString. The single instance is created lazily by getInstance.
 */
package com.zalnovio.app.Analytics;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageAnalyticsCacheManager implements IUsageAnalyticsCache
{
    private static UsageAnalyticsCacheManager instance = null;

    private JSONArray usagesJsonArray = null;
    private String usagesTempJsonArrayString = null;

    private UsageAnalyticsCacheManager()
    {
        // load json from cache
        String usagesJsonArrayStr = PreferencesWrapper.getStringValue("usagesJsonArray", null);
        // A missing value, the empty string stored by removeAllUsages, and unparsable text all end
        // with an empty array.
        if (usagesJsonArrayStr != null && usagesJsonArrayStr.length() > 0) {
            try {
                usagesJsonArray = new JSONArray(usagesJsonArrayStr);
            } catch (JSONException e) {
                // create new empty json array
                usagesJsonArray = new JSONArray();
            }
        }
        else {
            // create new empty json array
            usagesJsonArray = new JSONArray();
        }
    }

    public static UsageAnalyticsCacheManager getInstance()
    {
        if (instance == null)
            instance = new UsageAnalyticsCacheManager();

        return instance;
    }

    @Override
    public synchronized boolean addUsageToDB(JSONObject usage)
    {
        try
        {
            usagesJsonArray.put(usage);
            // The full array is serialized on every add, so the cost of each write grows with the
            // number of queued usages.
            PreferencesWrapper.saveString("usagesJsonArray", usagesJsonArray.toString(), true);
        }
        catch (Exception e)
        {
            Utils.Log.e("UsageAnalyticsCacheManager", "error making json usage from map", e);
            return false;
        }
        return true;
    }

    @Override
    public JSONArray getAllUsages()
    {
        // Returns the live field, so callers see later additions; after removeAllUsages replaces
        // the field, a previously returned array keeps its old contents.
        return usagesJsonArray;
    }

    @Override
    public synchronized void removeAllUsages()
    {
        usagesJsonArray = new JSONArray();

        // clear the cached analytics data
        PreferencesWrapper.saveString("usagesJsonArray", "", true);
    }

    @Override
    public void resetTempUsagesString() {
        usagesTempJsonArrayString = null;
    }

    @Override
    public void addTempUsagesStringToMainUsagesArray() {
        if (usagesTempJsonArrayString != null) {
            try {
                JSONArray usagesTempJsonArray = new JSONArray(usagesTempJsonArrayString);

                for (int i = 0; i < usagesTempJsonArray.length(); i++) {
                    try {
                        JSONObject row = usagesTempJsonArray.getJSONObject(i);
                        // Each row goes through addUsageToDB, so it is persisted too; elements
                        // that are not JSON objects are skipped.
                        addUsageToDB(row);
                    }
                    catch (JSONException e) {}
                }

                // The temp string is cleared only when it parses; if it is not valid JSON, it
                // stays in place.
                usagesTempJsonArrayString = null;
            } catch (JSONException e) {}
        }
    }

    @Override
    public void setTempUsagesString(String jsonString) {
        usagesTempJsonArrayString = jsonString;
    }
}
