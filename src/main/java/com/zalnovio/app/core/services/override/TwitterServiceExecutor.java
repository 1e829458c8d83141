/*
 * Registered in OverrideServicesManager for the two Twitter service keys at versions 1 and 2. Its
 * constructor and both methods throw UnsupportedOperationException, so creating an instance always
 * fails before any request is made or cache key produced.
 */
package com.zalnovio.app.core.services.override;

import android.content.Context;

import com.zalnovio.app.core.services.CallBack;

import java.util.Map;

import org.json.JSONObject;

public class TwitterServiceExecutor extends ServiceExecutor {

	public TwitterServiceExecutor(Context context, String serviceName,
			JSONObject getParams, Map<String, Object> postParams,
			String overrideUrl, Map<String, String> headers, Integer timeout) {
		super(context, serviceName, getParams, postParams, overrideUrl,
				headers, timeout);
		// The super call runs first, then construction is aborted.
		throw new UnsupportedOperationException("This class needs to be rewrite");

	}

	@Override
	public void executeService(CallBack<JSONObject> resultCb) {
		throw new UnsupportedOperationException("This class needs to be rewrite");

	}

	@Override
	public String getCacheKey() {
		throw new UnsupportedOperationException("This class needs to be rewrite");
	}

}
