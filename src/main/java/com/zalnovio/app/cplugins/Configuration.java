/*
 * Reports app and device configuration to the web layer as one JSON object. Both
 * "onConfigurationChange" and "getConfiguration" produce the same answer. It is built from the app
 * id of the injected IAppData, two string resources, DeviceSettings and the OS API level. The app
 * id and service map keys appear only when non-blank, while the other keys are set on each call.
 */
package com.zalnovio.app.cplugins;

import android.os.Build;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration extends CordovaPlugin {
	
	private static final String ACTION_ON_CONFIGURATION_CHANGED = "onConfigurationChange";
	private static final String ACTION_GET_CONFIGURATION = "getConfiguration";
	
	
	/** A valid application id. */
	public static final String APP_ID 			= "APP_ID";
	
	/** A valid servicemap url. */
	public static final String SERVICEMAP_URL	= "SERVICEMAP_URL";
	
	/** The current application version. */
	public static final String APP_VERSION 		= "APP_VERSION";
	
	/** Device. */
	public static final String DEVICE 			= "DEVICE";
	
	/** Device variant. */
	public static final String DEVICE_VARIANT 	= "DEVICE_VARIANT";
	
	/** Platform. */
	public static final String PLATFORM 		= "PLATFORM";
	
	/** Platform value reported by this app. */
	public static final int NATIVE_PLATFORM = 1;
	
	/** The current layout. */
	public static final String LAYOUT			= "LAYOUT";
	
	/** The device's OS API level. */
	public static final String OS_VERSION		= "OS_VERSION";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		// The two actions share one handler; any other action returns false.
		if(ACTION_ON_CONFIGURATION_CHANGED.equals(action) || ACTION_GET_CONFIGURATION.equals(action)) {
			onConfigurationChanged(callbackContext);
			result = true;
		}
		return result;
	}
	private void onConfigurationChanged(CallbackContext callbackContext) {
		JSONObject retVal = new JSONObject();
		try {
			IAppData appData = Injector.getInstance().inject(IAppData.class);
			// A blank app id leaves the APP_ID key out, so the web layer must treat it as
			// optional.
			if(!Utils.Strings.isBlankString(appData.getAppId())) {
				retVal.put(APP_ID, appData.getAppId());
			}
			String serviceMap = this.cordova.getActivity().getString(R.string.servicemap_url);
			// The service map URL comes from a string resource and is likewise left out when
			// blank.
			if(!Utils.Strings.isBlankString(serviceMap)) {
				retVal.put(SERVICEMAP_URL, serviceMap);
			}
			
			retVal.put(APP_VERSION, this.cordova.getActivity().getString(R.string.app_version));
			retVal.put(DEVICE, DeviceSettings.getDevice());
			retVal.put(DEVICE_VARIANT, DeviceSettings.getDeviceVariant());
			// PLATFORM is always NATIVE_PLATFORM, which is 1.
			retVal.put(PLATFORM, NATIVE_PLATFORM);
			retVal.put(LAYOUT, DeviceSettings.getDeviceLayoutType());
			// SDK_INT is the numeric API level of the running OS, for example 30.
			retVal.put(OS_VERSION, Build.VERSION.SDK_INT);
		} catch (JSONException e) {
			callbackContext.error("JSON Exception");
		}
		callbackContext.success(retVal);
	}
}
