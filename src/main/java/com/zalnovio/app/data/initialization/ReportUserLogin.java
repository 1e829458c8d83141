/*
 * Reports the device to a backend service after login, sending a device id, a push registration id
 * and device and app details. notifyLogin reuses a registration id stored in preferences. If none
 * is stored, it first registers for push through Amazon ADM on Kindle devices and through GCM
 * elsewhere. The listener stores a new id before posting it, and a failed registration still
 * posts, with a null push id. The POST goes out through the injected IServices with a JSON body,
 * and its result is only logged.
 */
package com.zalnovio.app.data.initialization;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.Utils;
import com.zalnovio.app.adm.AmazonADMMessageHandler;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.gcm.GCMListener;
import com.zalnovio.app.gcm.GCMRegistration;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ReportUserLogin {

	private static final int PROVIDER_ID_ADM = 2;
	private static final int PROVIDER_ID_GCM = 1;
	private static final String PARAM_PUSH_PROVIDER_ID_KEY = "pushProviderId";
	private static final String PARAM_APP_VERSION_KEY = "appVersion";
	private static final String PARAM_APP_ID_KEY = "appId";
	private static final String PARAM_DEVICE_TYPE_ID_KEY = "deviceTypeId";
	private static final String PARAM_DEVICE_ID_KEY = "deviceId";
	private static final String PARAM_DEVICE_LOCALE_KEY = "deviceLocale";
	private static final String PARAM_OS_VERSION_KEY = "osVersion";
	private static final String PARAM_PUSH_ID_KEY = "pushId";
	private static String TAG = ReportUserLogin.class.getSimpleName();
	private static ReportUserLogin mInstance = null;
	private Context mContext;

	/**
	 * Creates one shared instance lazily; the context from the first call is kept, and contexts
	 * passed later are ignored.
	 */
	public static ReportUserLogin getInstance (Context context){
		if (mInstance == null){
			mInstance = new ReportUserLogin(context);
		}
		return mInstance;
	}

	private ReportUserLogin(Context context){
		mContext = context;
	}

	/**
	 * With a stored id the post is sent at once; otherwise the listener sends it once registration
	 * succeeds or fails.
	 */
	public void notifyLogin (){
		String registrationId = getRegistrationId();
		if (TextUtils.isEmpty(registrationId)){
			GCMListener listener = new GCMListener() {
				@Override
				public void registerSuccess(String registrationId) {
					storeRegistrationId(registrationId);
					sendUmsUserPost(registrationId);
				}

				@Override
				public void registerFail() {
					Utils.Log.w(TAG, "Push registration failed");
					sendUmsUserPost(null);
				}

				@Override
				public void unregisterSuccess() {}

				@Override
				public void unregisterFail() {}
			};

			registerPushNotification(listener);
		} else {
			sendUmsUserPost(registrationId);
		}


	}

	private String getRegistrationId() {
		return PreferencesWrapper.getStringValue("registration_id");
	}

	private void storeRegistrationId(String registrationId) {
		PreferencesWrapper.saveString("registration_id", registrationId, true);
	}

	/**
	 * On Kindle, an id ADM already holds goes straight to the listener, so it is stored and posted
	 * synchronously. Otherwise the listener is handed to AmazonADMMessageHandler before
	 * startRegister, so the asynchronous result can reach it.
	 */
	private void registerPushNotification(GCMListener listener){
		if (DeviceSettings.isKindle()){
			ADM adm = new ADM(mContext);
			String regId = adm.getRegistrationId();
			if (TextUtils.isEmpty(regId)){
				AmazonADMMessageHandler.setGCMListener(listener);
				adm.startRegister();
			} else {
				listener.registerSuccess(regId);
			}
		} else {
			new GCMRegistration(mContext, listener);
		}
	}

	/**
	 * Any exception while building the body is swallowed, so the fields that would follow it are
	 * left out of the JSON sent.
	 */
	private void sendUmsUserPost(String registrationId) {

		JSONObject postDataJson = new JSONObject();
		try {
			postDataJson.put(PARAM_DEVICE_ID_KEY, Utils.getDeviceUDID());

			if (TextUtils.isEmpty(registrationId)){
				// JSONObject.NULL makes the key appear with a JSON null instead of being left out.
				postDataJson.put(PARAM_PUSH_ID_KEY, JSONObject.NULL);
			} else {
				postDataJson.put(PARAM_PUSH_ID_KEY, registrationId);
			}

			postDataJson.put(PARAM_OS_VERSION_KEY, Build.VERSION.INCREMENTAL);
			postDataJson.put(PARAM_DEVICE_LOCALE_KEY, Locale.getDefault().getISO3Language());
			postDataJson.put(PARAM_DEVICE_TYPE_ID_KEY, DeviceSettings.getDeviceType());
			postDataJson.put(PARAM_APP_ID_KEY, AppEngine.getInstance().getAppId());
			postDataJson.put(PARAM_APP_VERSION_KEY, AppEngine.getInstance().getAppVersion());
			// Provider 2 marks ADM on Kindle and 1 marks GCM, matching the service chosen in
			// registerPushNotification.
			postDataJson.put(PARAM_PUSH_PROVIDER_ID_KEY, DeviceSettings.isKindle() ? PROVIDER_ID_ADM : PROVIDER_ID_GCM);
		}catch (Exception e){}

		// The empty entity remains the body only if creating the UTF-8 string entity throws.
		HttpEntity bodyEntity  = new BasicHttpEntity();
		try {
			bodyEntity = new StringEntity(postDataJson.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e1) { // httpcore 4.4 names the charset error so
		}

		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("%entity", bodyEntity);

		HashMap<String, String> headersParams = new HashMap<String, String>();
		headersParams.put("Content-Type", "application/json");

		try {

			CallBack<JSONObject> callback = new CallBack<JSONObject>() {
				@Override
				public void success(JSONObject result) {
					Utils.Log.i(TAG, "Send Device Registration ID Success");
				}
				@Override
				public void fail(String errorMsg) {
					Utils.Log.i(TAG, "Send Device Registration ID Fail");
				}
			};

			// Requests the FORCE_NETWORK exec type. The callback only logs the outcome, and any
			// exception from injection or execution is swallowed.
			Injector.getInstance().inject(IServices.class).executeService("UMS_USER_POST",
					null, callback, postParams,
					IServices.ExecType.FORCE_NETWORK, null, headersParams);
		} catch (Exception e) {}
	}
}
