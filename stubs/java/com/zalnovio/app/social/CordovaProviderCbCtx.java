// Stand-in for the app's Twitter/LinkedIn sign-in (OAuth) clients, which can't be had:
// hands a social provider's answer to the web page that asked (the Social plugin's callback).
package com.zalnovio.app.social;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

public class CordovaProviderCbCtx implements ProviderCallbackContext {

	private final CallbackContext mCallbackContext;

	/** The plugin is where a sign-in page's activity result would go; the stand-in opens none. */
	public CordovaProviderCbCtx(CallbackContext callbackContext, CordovaPlugin plugin) {
		mCallbackContext = callbackContext;
	}

	@Override
	public void success(JSONObject result) {
		mCallbackContext.success(result);
	}

	@Override
	public void error(String message) {
		mCallbackContext.error(message);
	}
}
