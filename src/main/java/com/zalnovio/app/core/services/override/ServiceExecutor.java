/*
 * Base for executors that perform a named service themselves. It stores the request inputs for
 * subclasses, which start the work in executeService, report the outcome through the callback, and
 * supply a cache key for the request.
 */
package com.zalnovio.app.core.services.override;

import android.content.Context;

import com.zalnovio.app.core.services.CallBack;

import java.util.Map;

import org.json.JSONObject;

public abstract class ServiceExecutor {
	protected Context mContext;
	protected String mServiceName;
	protected JSONObject mGetParams;
	protected Map<String, Object> mPostParams;
	protected String mOverrideUrl;
	protected Map<String, String> mHeaders;
	protected int mTimeout;

	public ServiceExecutor(Context context, String serviceName,
			JSONObject getParams, Map<String, Object> postParams,
			String overrideUrl, Map<String, String> headers, Integer timeout) {
		mContext = context;
		mServiceName = serviceName;
		mGetParams = getParams;
		mPostParams = postParams;
		mOverrideUrl = overrideUrl;
		mHeaders = headers;
		// Unboxing the Integer means a null timeout throws NullPointerException here.
		mTimeout = timeout;
	}

	public abstract void executeService(CallBack<JSONObject> resultCb);

	/**
	 * Subclasses return a string identifying the request for caching.
	 */
	public abstract String getCacheKey();
}
