// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// the base class of the app's plugins; CordovaWebView creates them and calls execute for JS calls.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    protected CordovaInterface cordova;

    /** Called once by CordovaWebView right after the plugin is created. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
    }

    /** Runs an action called from JS; returns false if the plugin has no such action. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }
}
