/*
 * Sends a service request as GET, POST or PUT, according to the service map entry for its name,
 * and normalizes the reply into a success/result object carrying a maxAge. getCacheKey resolves
 * the request URL, either the override URL or the service map template filled with the GET
 * parameters, and stores it. It must therefore run before executeService, as ServicesImpl does.
 * All three request paths pass the reply to processNetworkResult, which decides between success
 * and fail on the caller's callback.
 */
package com.zalnovio.app.core.services.override;

import android.content.Context;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.AjaxCallback;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultServiceExecutor extends ServiceExecutor {

    public static final String VALUE_FAILED = "failed";
    public static final String KEY_RESULT = "result";
    public static final String KEY_SUCCESS = "success";

    public static final String HTTP_GET = "GET";
    private static final String HTTP_POST = "POST";
    private static final String HTTP_PUT = "PUT";

    /**
     * Set only by getCacheKey; the request methods use it as the target URL.
     */
    private String mGeneratedUrl;
    private IServiceMap.IServiceMapEntry mServiceMapEntry;

    public DefaultServiceExecutor(Context context, String serviceName, JSONObject getParams,
                                  Map<String, Object> postParams, String overrideUrl,
                                  Map<String,String> headers, Integer timeout) {
        super(context, serviceName, getParams, postParams, overrideUrl, headers, timeout);
        // Null when the name is not in the service map; executeService then fails, and getCacheKey
        // returns the override URL or null.
        mServiceMapEntry = Injector.getInstance().inject(IServiceMap.class).getServiceEntry(mServiceName);

    }

    @Override
    public void executeService(final CallBack<JSONObject> resultCb) {
        if (mServiceMapEntry == null) {
            resultCb.fail("Service name is not in the service map!");
        } else {
            String httpMethod = mServiceMapEntry.getMethod();
            // The method name is compared ignoring case, so "get" and "GET" both match; any other
            // value fails.
            if (HTTP_GET.equalsIgnoreCase(httpMethod)) {
                performGetRequest(resultCb);
            } else if (HTTP_POST.equalsIgnoreCase(httpMethod)) {
                performPostRequest(resultCb);
            } else if (HTTP_PUT.equalsIgnoreCase(httpMethod)) {
                performPutRequest(resultCb);
            } else {
                resultCb.fail("Method type unavailable!");
            }
        }
    }

    private void performPutRequest(final CallBack<JSONObject> resultCb) {
        AjaxCallback ajaxCallback = new AjaxCallback(mContext);
        // Both PUT and POST pass mPostParams; the PUT call differs only in naming its method
        // explicitly.
        ajaxCallback.ajax(mGeneratedUrl, mPostParams, new CallBack<JSONObject>() {
            @Override
            public void success(JSONObject resultJson) {
                processNetworkResult(resultCb,resultJson);
            }

            @Override
            public void fail(String errorMsg) {
                resultCb.fail(errorMsg);
            }
        }, mHeaders, mTimeout, AjaxCallback.Method.PUT);

    }

    private void performPostRequest(final CallBack<JSONObject> resultCb) {
        AjaxCallback ajaxCallback = new AjaxCallback(mContext);
        ajaxCallback.ajax(mGeneratedUrl, mPostParams, new CallBack<JSONObject>() {
            @Override
            public void success(JSONObject resultJson) {
                processNetworkResult(resultCb,resultJson);
            }

            @Override
            public void fail(String errorMsg) {
                resultCb.fail(errorMsg);
            }
        }, mHeaders, mTimeout);
    }

    private void performGetRequest(final CallBack<JSONObject> resultCb) {
        AjaxCallback ajaxCallback = new AjaxCallback(mContext);
        ajaxCallback.ajax(mGeneratedUrl, new CallBack<JSONObject>() {
            @Override
            public void success(JSONObject resultJson) {
                processNetworkResult(resultCb,resultJson);
            }

            @Override
            public void fail(String errorMsg) {
                resultCb.fail(errorMsg);
            }
        }, mHeaders, mTimeout);
    }

    private void processNetworkResult(CallBack<JSONObject> resultCb,JSONObject resultJson){
        // A reply missing either success or result is treated as a bare payload and wrapped, so
        // {"items":[]} becomes {"success":true,"result":{"items":[]}}; a reply with both keys
        // passes through unchanged.
        if ((resultJson != null) && (!resultJson.has(KEY_SUCCESS) || !resultJson.has(KEY_RESULT))) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_SUCCESS, true);
                jsonObject.putOpt(KEY_RESULT, resultJson);
                resultJson = jsonObject;

            } catch (JSONException e) {}
        }
        if (resultJson.optBoolean(KEY_SUCCESS, false)) {
            // A maxAge of -1 counts as absent, so the service map's reload interval is used
            // instead; ServicesImpl reads this value as seconds of cache lifetime.
            int maxAge = resultJson.optInt("maxAge", -1);

            if (-1 == maxAge) {
                try {
                    resultJson.putOpt("maxAge", mServiceMapEntry.getReloadInterval());
                } catch (JSONException e) {}
            }
            resultCb.success(resultJson);
        } else {
            // A reply whose success is false reports its result value as the error text, or
            // "failed" when it has none.
            resultCb.fail(ParseUtils.getStringValueNotNull(resultJson, KEY_RESULT, VALUE_FAILED));
        }
    }

    @Override
    public String getCacheKey() {
        // An override URL is used as it stands and skips template expansion.
        if (mOverrideUrl == null) {
            mGeneratedUrl = (mServiceMapEntry == null) ? null :
                    UrlGenerator.getInstance().generateUrl(mServiceMapEntry.getUrl(), mGetParams);
        } else {
            mGeneratedUrl = mOverrideUrl;
        }
        return mGeneratedUrl;
    }

}
