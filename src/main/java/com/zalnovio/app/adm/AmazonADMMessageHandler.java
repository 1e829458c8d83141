/*
 * Receives Amazon Device Messaging callbacks. An incoming push is unpacked and, if the user's push
 * preference allows it, passed to ShowNotificationService, while registration outcomes go to a
 * static GCMListener shared with the GCM code. AmazonReceiver is the broadcast receiver that the
 * ADM library uses to route intents to this handler. setGCMListener must run before any
 * registration callback, because those callbacks call the listener without a null check.
 */
package com.zalnovio.app.adm;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.gcm.GCMListener;
import com.zalnovio.app.gcm.ShowNotificationService;

public class AmazonADMMessageHandler extends ADMMessageHandlerBase {
	
    private static final String TAG = "AmazonADMMessageHandler";
    /**
     * Static, so one listener serves every handler instance the system creates.
     */
    private static GCMListener sGCMListener;

    public static void setGCMListener(GCMListener listener) {
        sGCMListener = listener;
    }
    
    public AmazonADMMessageHandler() {
        super(AmazonADMMessageHandler.class.getName());
    }
    
    public AmazonADMMessageHandler(String className) {
        super(className);
    }
    
    /**
     * Called when a new message is received successfully
     */
    @Override
    protected void onMessage(Intent intent) {
    	try {
    	    // Defaults to true, so pushes are shown unless the user turned them off.
    	    boolean isPushEnabled = PreferencesWrapper.getBooleanValue("set_push_notification", true);
    	    if (isPushEnabled) {
        	    final Bundle extras = intent.getExtras();
                
        	    String msg = extras.getString("message");
        	    String notificationId = extras.getString("id");
        	    // A blank or missing id becomes "0" before it is stored and forwarded.
        	    if(Utils.Strings.isBlankString(notificationId)) {
        	        notificationId = "0";
        	    }
                
        	    // Kept as a string and forwarded as is; a missing flag becomes "false".
        	    String isExtraData = extras.getString("is_extra");
        	    if (isExtraData == null) {
        	    	isExtraData = "false";
        	    }	   
                
        	    if (Utils.Log.isLoggable()) {
        	        Utils.Log.i(TAG, "Got Message:/n" + "id: " + notificationId + "/n" + "message: " + msg + "/n" + 
                         "is_extra: " + isExtraData);
        	    }

        	    if(msg != null){
        	    	Utils.Log.i(TAG,"onHandleIntent - handling the message data. starting service");
        	    	
        	    	//store message ID
        	    	PreferencesWrapper.saveString("messageId", notificationId, true);
        	    	
        	    	// The message, its id and the extra-data flag go to the service as string
        	    	// extras.
        	    	Intent i = new Intent(this,ShowNotificationService.class);
        	    	i.putExtra("message", msg);
        	    	i.putExtra("messageId", notificationId);
        	    	i.putExtra("messageExtraData", isExtraData);
        	    	startService(i);
        	    }	    
        	    else{
        	    	Utils.Log.i(TAG,"There's no message to handle");
        	    }
    	    }
    	} catch(Exception e) {
    		Utils.Log.e(TAG, "exception on onMessage message",e);
    	}
    }
    
    /**
     * Called when ADM has signed and generated a new ADM registration ID.
     */
    @Override
    protected void onRegistered(String registrationId) {
        sGCMListener.registerSuccess(registrationId);
    }
    
    @Override
    protected void onRegistrationError(String reason) {
    	sGCMListener.registerFail();
    }
    
    @Override
    protected void onUnregistered(String reason) {
    	sGCMListener.unregisterSuccess();
    }
    
    /**
     * For the purpose of broadcast receiver to successfully communicate with service, 
     * there must be a public static class extending 
     * BroadcastReceiver with an empty public constructor.
     */
    public static class AmazonReceiver extends ADMMessageReceiver {
    	/**
         * This constructor overrides the constructor of class 
         * ADMMessageReceiver to provide the handler that actually 
         * handles the messages.
         */
        public AmazonReceiver() {
            // Names the handler class that ADMMessageReceiver hands received intents to.
            super(AmazonADMMessageHandler.class);
        }
    }

}
