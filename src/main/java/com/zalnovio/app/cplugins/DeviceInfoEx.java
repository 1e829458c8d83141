/*
 * Answers "getExtendedDeviceInfo" with one JSON object holding the default locale's three-letter
 * language code, the device layout type, the OS API level and the device variant. Any other action
 * returns false.
 */
package com.zalnovio.app.cplugins;

import android.os.Build;

import com.zalnovio.app.DeviceSettings;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoEx extends ConnectPlugin {
	private static final int TABLET_SCREEN_SIZE_THRESHOLD = 7;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		if(action.equals(GET_EXTENDED_DEVICE_INFO)) {
			result = getExtendedDeviceInfo(callbackContext);
		}
		return result;
	}
	
	private static final String GET_EXTENDED_DEVICE_INFO = "getExtendedDeviceInfo";
	private boolean getExtendedDeviceInfo(CallbackContext callbackContext) {
		JSONObject retVal = new JSONObject();
		try {
			// getISO3Language gives a three-letter code, such as "eng" for English.
			retVal.put("language", Locale.getDefault().getISO3Language());
			retVal.put("layout", DeviceSettings.getDeviceLayoutType());
			retVal.put("osVersion", Build.VERSION.SDK_INT);
			// putOpt leaves the key out when the variant is null, unlike put on the lines above.
			retVal.putOpt("deviceVariant", DeviceSettings.getDeviceVariant());
		} catch (JSONException e) {
			callbackContext.error("JSON Exception");
		}
		callbackContext.success(retVal);
		return true;
	}
}
