/*
 * Singleton that drives startup as a chain of asynchronous service calls: service map, then app
 * data, then translation, then style template, each started from the previous step's callback.
 * Only service map and app data failures stop the chain and report failure. Translation and
 * template failures are logged and the chain continues, so the app becomes ready without them. The
 * outcome is kept in mReady or mFailure, so a listener set later is still told.
 */
package com.zalnovio.app.data.initialization;

import android.content.Context;

import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.PagesRegistery;
import com.zalnovio.app.Settings;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.layout.LayoutParser;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the application: loads the service map, then the app definition, its translation and its style template
 * from the backend, and tells the listener (the main activity) once the application is ready.
 */
public class AppEngine {

	private static final String TAG = "AppEngine";

	private static final String SERVICE_APP = "AMS_APP_GET";
	private static final String SERVICE_TRANSLATION = "LMS_TRANSLATION_GET";
	private static final String SERVICE_STYLE_TEMPLATE = "AMS_STYLE_TEMPLATE_GET";

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static AppEngine sInstance;

	private Context mContext;
	private String mAppVersion;
	private JSONObject mAms;
	private JSONObject mLocalization;
	private JSONObject mTemplate;
	private String mServiceMapUrl;
	private boolean mReady;
	private String mFailure;
	private AppEngineListener mListener;
	private boolean mWebViewFinishedLoading;
	private boolean mShouldLoadWebView;

	public interface AppEngineListener {

		void onAppReady();

		void onAppFailed(String error);
	}

	private AppEngine() {
	}

	public static synchronized AppEngine getInstance() {
		if (sInstance == null) {
			sInstance = new AppEngine();
		}
		return sInstance;
	}

	/**
	 * Resets the ready and failure state so a repeated call reruns the whole chain; mLocalization
	 * and mTemplate keep their earlier values until they are replaced.
	 */
	public void initialAppEngine(Context appContext, String appVersion, String serviceMapUrl) {
		mContext = appContext;
		mAppVersion = appVersion;
		mServiceMapUrl = serviceMapUrl;
		mAms = null;
		mReady = false;
		mFailure = null;
		JSONObject defaultParams = new JSONObject();
		try {
			// getAppId asks the injected IAppData, which at this point has not yet been given the
			// app data that loadApp fetches.
			defaultParams.put("appId", getAppId());
			defaultParams.put("appVersion", appVersion);
		} catch (JSONException e) {
		}
		UrlGenerator.getInstance().addDefaultParams(defaultParams);
		Utils.setApplicationVersion(appVersion);

		Settings.getInstance().loadSettings(appContext);
		if (Settings.getInstance().getFacebookAppId() != null) {
			PreferencesWrapper.saveString("facebook_app_id", Settings.getInstance().getFacebookAppId(), true);
		}
		PagesRegistery.getInstance().registerPages(appContext);

		// Nothing else loads until the service map arrives, because each later step addresses its
		// service by name.
		Injector.getInstance().inject(IServiceMap.class).getServiceMap(serviceMapUrl, new CallBack<JSONObject>() {
			@Override
			public void success(JSONObject result) {
				loadApp();
			}

			@Override
			public void fail(String error) {
				onFailed("service map: " + error);
			}
		});
	}

	private void loadApp() {
		execute(SERVICE_APP, new CallBack<JSONObject>() {
			@Override
			public void success(JSONObject ams) {
				try {
					// A JSONException from setAppData fails the whole start. mAms is assigned only
					// after it succeeds, so rejected app data is never kept here.
					Injector.getInstance().inject(IAppData.class).setAppData(ams);
				} catch (JSONException e) {
					onFailed("app data: " + e.getMessage());
					return;
				}
				mAms = ams;
				Injector.getInstance().inject(IServices.class).setOverrideServices(ams.optJSONArray("overrideServices"));
				// optJSONArray and optJSONObject give null when a section is absent, and that null
				// is passed on as it is.
				Injector.getInstance().inject(IAnalytics.class).setData(ams.optJSONObject("analytics"));
				loadTranslation();
			}

			@Override
			public void fail(String error) {
				onFailed("app data: " + error);
			}
		});
	}

	private void loadTranslation() {
		execute(SERVICE_TRANSLATION, new CallBack<JSONObject>() {
			@Override
			public void success(JSONObject translation) {
				// Kept even if the parsing below throws; the chain goes on in either case.
				mLocalization = translation;
				ILocalization localization = Injector.getInstance().inject(ILocalization.class);
				try {
					localization.setLocalizationData(translation);
					localization.saveTranslation(mContext);
				} catch (JSONException e) {
					Utils.Log.e(TAG, "translation", e);
				}
				loadStyleTemplate();
			}

			@Override
			public void fail(String error) {
				// the built-in translation stays
				Utils.Log.w(TAG, "translation: " + error);
				loadStyleTemplate();
			}
		});
	}

	private void loadStyleTemplate() {
		execute(SERVICE_STYLE_TEMPLATE, new CallBack<JSONObject>() {
			@Override
			public void success(JSONObject template) {
				mTemplate = template;
				// mAms is set here, because this step runs only after the app data step succeeded
				// in the same run.
				JSONObject colors = mAms.optJSONObject("colors");
				try {
					// Without a colors section, the template is parsed unchanged.
					JSONObject coloredTemplate = colors == null ? template : ColorsEngine.replaceTemplateWithColors(template, colors);
					LayoutApplier.getInstance().setColorAppliers(LayoutParser.parse(coloredTemplate));
				} catch (JSONException e) {
					Utils.Log.e(TAG, "style template", e);
				}
				// Reached even when the template failed to parse, so a bad template does not block
				// the start.
				onReady();
			}

			@Override
			public void fail(String error) {
				Utils.Log.w(TAG, "style template: " + error);
				onReady();
			}
		});
	}

	/**
	 * Runs the service and hands its data (not the envelope) to the callback.
	 */
	private void execute(String serviceName, final CallBack<JSONObject> callBack) {
		try {
			Injector.getInstance().inject(IServices.class).executeService(serviceName, null, new CallBack<JSONObject>() {
				@Override
				public void success(JSONObject result) {
					// The services return an envelope. Only its data object is passed on, and a
					// missing or non-object data value counts as a failure.
					JSONObject data = result.optJSONObject(IServices.SERVICE_RESPONSE_KEY_DATA);
					if (data != null) {
						callBack.success(data);
					} else {
						callBack.fail("no data");
					}
				}

				@Override
				public void fail(String error) {
					callBack.fail(error);
				}
			}, null, IServices.ExecType.NORMAL, null);
		} catch (Exception e) {
			// A synchronous throw is reported through the same callback, so the caller's failure
			// handling covers it as well.
			callBack.fail(e.getMessage());
		}
	}

	private void onReady() {
		Utils.Log.i(TAG, "application ready");
		mReady = true;
		// The login report is sent before the listener is told.
		ReportUserLogin.getInstance(mContext).notifyLogin();
		if (mListener != null) {
			mListener.onAppReady();
		}
	}

	private void onFailed(String error) {
		Utils.Log.e(TAG, "application failed to load: " + error);
		mFailure = error;
		if (mListener != null) {
			mListener.onAppFailed(error);
		}
	}

	/**
	 * The listener is told at once if the application is ready (or failed) already.
	 */
	public void setAppEngineListener(AppEngineListener listener) {
		mListener = listener;
		// Only one of the two can be set in a run, because a failure stops the chain before
		// onReady is reached.
		if (listener != null && mReady) {
			listener.onAppReady();
		} else if (listener != null && mFailure != null) {
			listener.onAppFailed(mFailure);
		}
	}

	public String getAppId() {
		// Delegates to IAppData, so the id comes from whatever app data it last received.
		return Injector.getInstance().inject(IAppData.class).getAppId();
	}

	/** The app's geofences (GeoFenceDataParser's shape), null when it has none */
	public JSONArray getGeoFences() {
		// Null before the app data has loaded, or when it has no geoFences array.
		return mAms != null ? mAms.optJSONArray("geoFences") : null;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public String getServiceMapUrl() {
		return mServiceMapUrl;
	}

	/** The app data (AMS) as the backend sent it */
	public JSONObject getAms() {
		return mAms;
	}

	/** The translation the backend sent, null while there is none */
	public JSONObject getLocalization() {
		return mLocalization;
	}

	/** The style template the backend sent, null while there is none */
	public JSONObject getTemplate() {
		return mTemplate;
	}

	public void setWebViewFinishedLoading(boolean finishedLoading) {
		mWebViewFinishedLoading = finishedLoading;
	}

	public boolean getWebPageFinishedLoading() {
		return mWebViewFinishedLoading;
	}

	public boolean getShouldLoadWebView() {
		return mShouldLoadWebView;
	}

	public void setShouldLoadWebView(boolean shouldLoadWebView) {
		mShouldLoadWebView = shouldLoadWebView;
	}
}
