/*
 * Loads the service map for JavaScript. It registers the app id and version as default URL
 * parameters and records the version globally. It then turns off forced no-cache on the services
 * layer and requests the map from the URL the app engine provides. The loaded map, or the error
 * message, goes back through the callback once the asynchronous request completes.
 */
package com.zalnovio.app.cplugins;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.data.initialization.AppEngine;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesPlugin extends CordovaPlugin {
    
    private static final String ACTION_GET_SERVICE_MAP = "onServiceMapChange";
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean handled = false;
        if(ACTION_GET_SERVICE_MAP.equals(action)){
            handled = true;
            getServiceMap(callbackContext);
        }
        return handled;
    }
    
    private void getServiceMap(final CallbackContext callbackContext) throws JSONException {
        JSONObject defaultParams = new JSONObject();
        defaultParams.put("appId", AppEngine.getInstance().getAppId());
        String appVersion = AppEngine.getInstance().getAppVersion();
        defaultParams.put("appVersion", appVersion);
        Utils.setApplicationVersion(appVersion);
        
        UrlGenerator.getInstance().addDefaultParams(defaultParams);
        
        // The injector resolves the services implementation by interface; the service map on the
        // next calls is resolved the same way.
        Injector.getInstance().inject(IServices.class).setForceNoCache(false);
        
        String serviceMapUrl = AppEngine.getInstance().getServiceMapUrl();
        // execute has already returned true by the time either method runs, so JavaScript receives
        // the map or error later.
        Injector.getInstance().inject(IServiceMap.class).getServiceMap(serviceMapUrl, new CallBack<JSONObject>() {
            @Override
            public void success(JSONObject result) {
                callbackContext.success(result);
            }
            @Override
            public void fail(String errorMsg) {
                callbackContext.error(errorMsg);
            }
        });
    }
}
