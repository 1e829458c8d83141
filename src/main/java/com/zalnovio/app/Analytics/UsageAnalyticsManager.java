/*
 * Turns each analytics record into a JSON usage entry, stores it in the shared usage cache, and
 * posts the whole cache as one JSON body through the injected services layer. Nothing is uploaded
 * until setData marks the manager ready, so records gathered before then stay cached. During an
 * upload the batch is copied aside and the waiting list is emptied. The upload callback then
 * either drops that copy or merges it back into the waiting list.
 */
package com.zalnovio.app.Analytics;

import android.content.Context;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.data.initialization.AppEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each analytics record as a usage record and uploads them to the backend's usage service: once the app data
 * has loaded (the service map is known then), and at each change of the client's state (launch, resume, pause).
 */
public class UsageAnalyticsManager implements IAnalyticsProvider {

	private static final String TAG = "UsageAnalyticsManager";
	private static final String SERVICE_USAGE = "UMS_USAGE_POST";

	private final IUsageAnalyticsCache mCache = UsageAnalyticsCacheManager.getInstance();
	/**
	 * One random id per manager instance, used for records that carry no session id of their own.
	 */
	private final String mSessionId = UUID.randomUUID().toString();
	/**
	 * False until setData runs; while false, dispatch returns at once and records only accumulate
	 * in the cache.
	 */
	private boolean mReady;

	private UsageAnalyticsManager(Context context) {
	}

	@Override
	public boolean processRecord(AnalyticsBuilderObject record) {
		// A record without an action is rejected and never stored.
		if (record.getAction() == null) {
			return false;
		}
		JSONObject usage = new JSONObject();
		JSONObject meta = new JSONObject();
		try {
			usage.put(IAnalytics.Usage_EventType, record.getAction());
			usage.put(IAnalytics.Usage_TimeStamp, System.currentTimeMillis());
			// The record's own session id takes precedence over the manager's.
			usage.put(IAnalytics.SessionId_Key, record.getSessionId() != null ? record.getSessionId() : mSessionId);
			// putOpt skips null values, so meta holds only the fields the record actually sets.
			meta.putOpt(IAnalytics.Type_Key, record.getType());
			meta.putOpt(IAnalytics.Page_Id_KEY, record.getPageId());
			meta.putOpt(IAnalytics.Page_Label_KEY, record.getPageLabel());
			meta.putOpt(IAnalytics.Page_Type_KEY, record.getPageType());
			meta.putOpt(IAnalytics.Tab_Index_KEY, record.getTabIndex());
			meta.putOpt(IAnalytics.ItemId_Key, record.getItemId());
			meta.putOpt(IAnalytics.TargetUrl_Key, record.getTargetUrl());
			meta.putOpt(IAnalytics.AnalyticsAction.Action_Url_Key, record.getUrl());
			meta.putOpt(IAnalytics.Data_Key, record.getData());
			usage.put(IAnalytics.Usage_Meta, meta);
		} catch (JSONException e) {
			Utils.Log.e(TAG, "processRecord", e);
			return false;
		}
		// Stored before the dispatch below, so a client-state record is itself part of the upload
		// it triggers.
		mCache.addUsageToDB(usage);
		// Only client-state changes flush the cache at once; every other record waits for the next
		// flush.
		if (record.getAction() == IAnalytics.AnalyticsAction.Action_ClientStateChanged) {
			dispatch();
		}
		return true;
	}

	@Override
	public void dispatch() {
		JSONArray usages = mCache.getAllUsages();
		// Returns when the service map is not known yet or when there is nothing to send.
		if (!mReady || usages.length() == 0) {
			return;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("appId", AppEngine.getInstance().getAppId());
			body.put("appVersion", AppEngine.getInstance().getAppVersion());
			body.put("deviceId", PreferencesWrapper.getStringValue("device_udid"));
			body.put("usages", usages);
			Map<String, Object> postParams = new HashMap<String, Object>();
			// The JSON body is passed as a UTF-8 StringEntity under the "%entity" key, together
			// with the JSON content-type header below.
			postParams.put("%entity", new StringEntity(body.toString(), "UTF-8"));
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			// The batch is copied aside before the waiting list is cleared, so a failed upload can
			// restore it. Records arriving during the upload go into the emptied list, so a
			// success that drops the copy does not drop them.
			mCache.setTempUsagesString(usages.toString());
			mCache.removeAllUsages();
			Injector.getInstance().inject(IServices.class).executeService(SERVICE_USAGE, null, new CallBack<JSONObject>() {
				@Override
				public void success(JSONObject result) {
					// The batch reached the backend, so the copy set aside is discarded.
					mCache.resetTempUsagesString();
				}

				@Override
				public void fail(String error) {
					Utils.Log.w(TAG, "usage upload failed: " + error);
					// The batch goes back to the waiting records and is sent again on the next
					// dispatch.
					mCache.addTempUsagesStringToMainUsagesArray();
				}
			}, postParams, IServices.ExecType.FORCE_NETWORK, null, headers);
		} catch (Exception e) {
			Utils.Log.e(TAG, "dispatch", e);
			// A throw here also merges the set-aside records back, so they are not lost.
			mCache.addTempUsagesStringToMainUsagesArray();
		}
	}

	@Override
	public void setData(JSONObject data) {
		// The argument is not read; the call only marks the manager ready and flushes what has
		// gathered so far.
		mReady = true;
		dispatch();
	}
}
