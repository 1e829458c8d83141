/*
 * Accepts submitResult and uploadImageResult from JavaScript; each reads the first argument's
 * requestId as an integer and discards it, sending no result on the callback.
 */
package com.zalnovio.app.cplugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reports extends CordovaPlugin {
	private static final String  ACTION_SUBMIT_RESULT = "submitResult";
	private static final String  ACTION_UPLOAD_IMG_RESULT = "uploadImageResult";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if( ACTION_UPLOAD_IMG_RESULT.equals(action) )
		{
			uploadImageResult(callbackContext, args.getJSONObject(0));
		} else if ( ACTION_SUBMIT_RESULT.equals(action) )
		{
			submitResult(callbackContext, args.getJSONObject(0));
		}
		
		// Returns true for any action, known or not, so Cordova never reports an invalid action
		// here.
		return true;
	}

	private void submitResult(CallbackContext callbackContext, JSONObject jsonObject) {
		try {
			// A missing or non-integer requestId is caught and ignored.
			jsonObject.getInt("requestId");
		} catch (JSONException e) {
		}
	}

	private void uploadImageResult(CallbackContext callbackContext, JSONObject jsonObject) {
		try {
			jsonObject.getInt("requestId");
		} catch (JSONException e) {
		}
	}
}
