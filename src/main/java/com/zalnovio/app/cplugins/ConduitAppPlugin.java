/*
 * Handles the single "closeApp" action by asking the hosting activity to close the app and then
 * reporting success; every other action returns false.
 */
package com.zalnovio.app.cplugins;

import com.zalnovio.app.ConduitFragAct;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ConduitAppPlugin extends CordovaPlugin {
	private static final String CLOSE_APP = "closeApp";
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		if(action.equals(CLOSE_APP)) {
			closeApp(callbackContext);
			result = true;
		}
		return result;
	}
	private void closeApp(CallbackContext callbackContext) {
		((ConduitFragAct)this.cordova.getActivity()).closeApp();
		callbackContext.success();
	}
}
