/*
 * Opens a URL passed from JavaScript either in the device's default viewer through an ACTION_VIEW
 * intent or in the app's internal browser, chosen by the optional useExternalBrowser flag, which
 * defaults to false; closeLink is accepted but does nothing.
 */
package com.zalnovio.app.cplugins;

import android.content.Intent;
import android.net.Uri;

import com.zalnovio.app.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalBrowserPlugin extends CordovaPlugin {
    private static final String KEY_URL = "url";
    private static final String KEY_USE_EXTERNAL = "useExternalBrowser";
    private static final String ACTION_OPEN_LINK = "openLink";
    private static final String ACTION_CLOSE_LINK = "closeLink";
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean handled = false;
        if(action.equals(ACTION_OPEN_LINK)) {
            openLink(args.getJSONObject(0), callbackContext);
            // Success is reported as soon as openLink returns, even when the URL was blank and
            // nothing opened; a missing url key throws before this line.
            callbackContext.success();
            handled = true;
        } else if (action.equals(ACTION_CLOSE_LINK)){
            // closeLink is claimed as handled, so Cordova reports no invalid action, yet no result
            // is sent on its callback.
            handled = true;
        }
        
        return handled;
    }
    
    private void openLink(JSONObject object, CallbackContext callbackContext) throws JSONException {
        String url = object.getString(KEY_URL);
        if(!Utils.Strings.isBlankString(url)) {
            boolean useExternalUrl = object.optBoolean(KEY_USE_EXTERNAL, false);
            if(useExternalUrl){
                Intent nativeBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                cordova.getActivity().startActivity(nativeBrowserIntent);
            } else {
                // The trailing true and two nulls are passed as fixed values to the navigation
                // helper.
                Utils.Navigation.openInternalBrowser(cordova.getActivity(), url, true, null, null);
            }
        }
    }
}
