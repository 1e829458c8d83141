/*
 * Answers three query actions from the web layer with the current AMS, localization or style
 * template data held by the AppEngine singleton. Each call reads the value afresh at the moment it
 * is asked for. Any other action returns false, so Cordova reports it as unknown.
 */
package com.zalnovio.app.cplugins;

import com.zalnovio.app.data.initialization.AppEngine;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AppDataPlugin extends CordovaPlugin {

    private static final String ACTION_AMS_CHANGE = "onAmsChange";
    private static final String ACTION_STYLE_TEMPLATE_CHANGE = "onStyleTemplateChange";
    private static final String ACTION_LOCALIZATION_CHANGE = "onLocalizationChange";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (ACTION_AMS_CHANGE.equals(action)) {
            callbackContext.success(AppEngine.getInstance().getAms());
        } else if (ACTION_LOCALIZATION_CHANGE.equals(action)) {
            callbackContext.success(AppEngine.getInstance().getLocalization());
        } else if (ACTION_STYLE_TEMPLATE_CHANGE.equals(action)) {
            callbackContext.success(AppEngine.getInstance().getTemplate());
        } else {
            // Nothing is sent to the callback for an unrecognized action.
            return false;
        }
        return true;
    }
}
