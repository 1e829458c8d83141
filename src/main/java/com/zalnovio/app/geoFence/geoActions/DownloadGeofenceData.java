/*
 * Fetches the notification content for one geofence event on a background thread and hands it to
 * the notification handler on the main thread. The caller passes four strings to execute.
 * doInBackground first builds a default notification-center and in-app message from the first
 * string. When extra data is requested and a GEOFENCE_GET_ACTION URL is stored, it may then
 * replace or clear them with rich data from the server response. onPostExecute passes whatever
 * mCenter and mInApp hold to NotificationHandler and then drops all references.
 */
package com.zalnovio.app.geoFence.geoActions;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.AjaxCallback;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.gcm.Notification;
import com.zalnovio.app.gcm.NotificationHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadGeofenceData extends AsyncTask<String, Void, Void>
{
    /**
     * Keys of the JSON parameter object that generatePushDataString passes to UrlGenerator along
     * with the action URL.
     */
    public static final String PARAM_GEOFENCE_ID = "fenceId";
    public static final String PARAM_DEVICE_TYPE = "deviceType";

    private static final String KEY_RESULT = "result";
    private static final String KEY_PUSH_DATA = "data";
    private static final String KEY_INITIAL = "initial";
    private static final String KEY_IN_APP = "in_app";

    private static final String TAG = "DownloadGeofenceData";

    private Context mContext = null;
    /**
     * Set in doInBackground and read in onPostExecute, so these fields carry the result between
     * threads; null means that part of the notification is not shown.
     */
    private Notification.NotificationCenter mCenter = null;
    private Notification.InApp mInApp = null;

    public DownloadGeofenceData(Context context)
    {
        mContext = context;
    }

    /**
     * Builds {"fenceId": geoFenceId, "deviceType": deviceType} and lets UrlGenerator merge it into
     * link; returns null if building the JSON throws, and the caller then skips the download.
     */
    private String generatePushDataString(String link, String geoFenceId, int deviceType)
    {
        String generatedUrl = null;

        try
        {
            JSONObject params = new JSONObject();
            params.put(PARAM_GEOFENCE_ID, geoFenceId);

            params.put(PARAM_DEVICE_TYPE, deviceType);
            generatedUrl = UrlGenerator.getInstance().generateUrl(link, params);
        }
        catch (JSONException e)
        {
            Utils.Log.e(TAG, "failed to generate geofence push app", e);
        }
        return generatedUrl;
    }

    @Override
    protected Void doInBackground(String... strings)
    {
        // Fewer than four arguments leaves both fields at their initial null, so onPostExecute
        // gets nothing to show; only the first three strings are read.
        if ((null != strings) && (strings.length >= 4))
        {
            String defaultMessage = strings[0];
            String geoFenceId = strings[1];
            String hasExtraData = strings[2];

            // Defaults built from the plain message, kept when there is no extra data or any step
            // below is skipped or fails.
            mCenter = new Notification.NotificationCenter(defaultMessage);
            mInApp = new Notification.InApp(defaultMessage);
            try
            {
                // Extra data is fetched only when the third argument equals "true" ignoring case
                // (so "TRUE" also matches) and the fence id is non-empty.
                if ((null != hasExtraData) && (!TextUtils.isEmpty(geoFenceId)) && (hasExtraData.equalsIgnoreCase("true")))
                {
                    Utils.Log.i(TAG, "doInBackground - message " + geoFenceId + " has extra data.");
                    // The action URL comes from preferences; an empty value, which is also the
                    // fallback, skips the download and keeps the default messages.
                    String actionUrl = PreferencesWrapper.getStringValue("GEOFENCE_GET_ACTION", "");
                    if (!TextUtils.isEmpty(actionUrl))
                    {
                        int deviceType = DeviceSettings.getDeviceType();
                        if (!Utils.Strings.isBlankString(geoFenceId))
                        {
                            actionUrl = generatePushDataString(actionUrl, geoFenceId, deviceType);
                            if (actionUrl != null)
                            {
                                Utils.Log.i(TAG, "doInBackground - getting message data: " + actionUrl);
                                // Only a JSONObject response is used; any other return type or
                                // null leaves the defaults in place.
                                Object messageObject = AjaxCallback.http(actionUrl, null, 30000);
                                if ((null != messageObject) && ((messageObject instanceof JSONObject)))
                                {
                                    JSONObject object = (JSONObject)messageObject;
                                    JSONArray fenceActionsArray = object.optJSONArray("fence_actions");

                                    if (null != fenceActionsArray)
                                    {
                                        // Every element with a "data" object overwrites both
                                        // fields, so with several actions the last such element
                                        // decides what is shown; elements without "data" change
                                        // nothing.
                                        for (int i = 0; i < fenceActionsArray.length(); i++)
                                        {
                                            JSONObject inAppObject = fenceActionsArray.optJSONObject(i);
                                            if (null != inAppObject)
                                            {
                                                inAppObject = inAppObject.optJSONObject(KEY_PUSH_DATA);
                                                if (null != inAppObject)
                                                {
                                                    JSONObject pushData = inAppObject.optJSONObject(KEY_INITIAL);

                                                    if (null != pushData)
                                                    {
                                                        Utils.Log.i(TAG, "doInBackground - has rich notification center data");
                                                        mCenter = new Notification.NotificationCenter(pushData);
                                                    }
                                                    else
                                                    {
                                                        Utils.Log.i(TAG, "doInBackground - no rich notification center data");
                                                        // A missing "initial" object clears the default too,
                                                        // so no notification-center entry is produced for
                                                        // this action.
                                                        mCenter = null;
                                                    }

                                                    pushData = inAppObject.optJSONObject(KEY_IN_APP);

                                                    if (null != pushData)
                                                    {
                                                        Utils.Log.i(TAG, "doInBackground - has rich notification inApp data");
                                                        mInApp = new Notification.InApp(pushData);
                                                    }
                                                    else
                                                    {
                                                        Utils.Log.i(TAG, "doInBackground - no rich notification inApp data");
                                                        mInApp = null;
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            catch (Throwable t)
            {
                // Failures are ignored; whatever notification data was set so far is used.
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        // Runs on the main thread after doInBackground, even when the background work threw and
        // the catch kept the earlier values.
        NotificationHandler.getInstance().handleNotification(mContext, mCenter, mInApp);
        // References are cleared so the task does not keep the context or messages alive after
        // handing them off.
        mContext = null;
        mInApp = null;
        mCenter = null;


    }

}
