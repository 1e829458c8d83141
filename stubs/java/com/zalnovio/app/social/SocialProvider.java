// Stand-in for the app's Twitter/LinkedIn sign-in (OAuth) clients, which can't be had: no sign-in service is
// reachable, so the user is never signed in: login and user info fail, logout and the status answer "not connected".
package com.zalnovio.app.social;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocialProvider {

	private final String mName;

	protected SocialProvider(Activity activity, String name) {
		mName = name;
	}

	public void login(ProviderCallbackContext callbackContext) {
		callbackContext.error("Sign-in with " + mName + " is not available");
	}

	public void logout(ProviderCallbackContext callbackContext) {
		getLoginStatus(callbackContext);
	}

	public void getLoginStatus(ProviderCallbackContext callbackContext) {
		try {
			callbackContext.success(new JSONObject().put("status", "unknown"));
		} catch (JSONException e) {
			callbackContext.error(e.getMessage());
		}
	}

	public void getUserInfo(ProviderCallbackContext callbackContext) {
		callbackContext.error("Not signed in with " + mName);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
