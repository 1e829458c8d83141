/*
 * Keeps a long-lived JavaScript callback open for internal messages. startListening registers this
 * plugin as the "default" implementer with the e-commerce manager and stores the callback; the
 * manager can then push strings through sendInternalMessage. Delivery happens only while the flag
 * set by startListening and onResume, and cleared by onPause, is true.
 */
package com.zalnovio.app.cplugins;

import com.zalnovio.app.e_commerce.ECommerceManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class InternalMessagingPlugin extends CordovaPlugin implements ECommerceManager.ECommerceImplementer {
    private static final String ACTION_START_LISTENING = "startListening";
    
    private CallbackContext mMessagingCallback = null;
    private boolean mIsActive;
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean handled = true;
        if(action.equals(ACTION_START_LISTENING)){
            //keep callback context
            ECommerceManager.getInstance().setImplementer("default", this);
            mMessagingCallback = callbackContext;
            mIsActive = true;
        } else {
            handled = false;
        }
        
        return handled;
    }
    
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        mIsActive = false;
    }
    
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        // The flag is set before the refresh, so any message sent back during the refresh passes
        // the active check.
        mIsActive = true;
        ECommerceManager.getInstance().refresh();
    }
    
    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public boolean sendInternalMessage(String message) {
        boolean handled = true;
        if(mIsActive){
            PluginResult pr = new PluginResult(PluginResult.Status.OK, message);
            // Keeping the callback lets the same JavaScript handler receive every later message.
            pr.setKeepCallback(true);
            mMessagingCallback.sendPluginResult(pr);
        } else {
            // false tells the caller the message was not delivered because the plugin is paused.
            handled = false;
        }
        
        return handled;
    }
}
