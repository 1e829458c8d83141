/*
 * Wraps HTTP calls that return JSON in two styles. The ajax methods run asynchronously through
 * AQuery and report through a CallBack, while the static http methods block the caller and return
 * the result directly. For the async path, each call builds an AQuery callback that forwards a
 * non-null JSONObject to success and otherwise passes the status error to fail. It then applies
 * the timeout and headers and picks the request type from Method.
 */
package com.zalnovio.app.core.services;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AjaxCallback {
	
	/**
	 * In http, a timeout equal to this value makes a default client without explicit timeouts; any
	 * other value is applied in milliseconds to both the connect timeout and socket reads.
	 */
	public static final int NO_TIMEOUT = 30000;
	
	public enum Method {GET, POST, PUT	}
	
	private AQuery mAq;
	public AjaxCallback(Context context) {
		mAq = new AQuery(context);
	}
	
	/**
	 * Always issues a GET; headers may be null.
	 */
	public void ajax(String url, final CallBack<JSONObject> callBack, Map<String, String> headers, int timeout) {
		com.androidquery.callback.AjaxCallback<JSONObject> aqcb = new com.androidquery.callback.AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				if(null != result) {
					callBack.success(result);
				} else {
					callBack.fail(status.getError());
				}
			}
		};
		aqcb.timeout(timeout);
		if(null != headers) {
			for (String key: headers.keySet()) {
				aqcb.header(key, headers.get(key));
			}
		}
		mAq.ajax(url, JSONObject.class, aqcb);
	}
	
	public void ajax(String url, Map<String, Object> paramsMap, final CallBack<JSONObject> callBack, Map<String, String> headers, int timeout) {
		ajax(url, paramsMap, callBack, headers, timeout, Method.POST);
	}
	
	public void ajax(String url, Map<String, Object> paramsMap, final CallBack<JSONObject> callBack, Map<String, String> headers, int timeout, Method method) {
		com.androidquery.callback.AjaxCallback<JSONObject> aqcb = new com.androidquery.callback.AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				if(null != result) {
					callBack.success(result);
				} else {
					callBack.fail(status.getError());
				}
			}
		};
		aqcb.timeout(timeout);
		if(null != headers) {
			for (String key: headers.keySet()) {
				aqcb.header(key, headers.get(key));
			}
		}
		// POST sends paramsMap as form parameters. PUT needs a non-null paramsMap whose "%entity"
		// value is the HttpEntity body, and it passes the Content-Type header when headers is
		// given. Any other Method issues a GET and ignores paramsMap.
		if(Method.POST == method) {
			mAq.ajax(url, paramsMap, JSONObject.class, aqcb);
		} else if(Method.PUT == method) {
			mAq.put(url, null == headers ? null : headers.get("Content-Type"), (HttpEntity)paramsMap.get("%entity"), JSONObject.class,aqcb );
		} else {
			mAq.ajax(url, JSONObject.class, aqcb);
		}
	}
	

	/**
	 * Passes a null parameter map, so the request is a GET.
	 */
	public static Object http(String url, Map<String, String> headers, int timeout) {
		return http(url, null, headers, timeout);
	}
	
	/**
	 * Blocks until done. On status 200 it returns a JSONObject; otherwise it returns a String,
	 * which is the status line for other codes or the exception message for any failure, including
	 * a 200 body that is not JSON. Callers must check the type with instanceof.
	 */
	public static Object http(String url, Map<String, Object> paramsMap, Map<String, String> headers, int timeout) {
		String err = null;
		Object result = null;
		try {
			HttpUriRequest httpReq = null;
			// A null map selects GET, and any map, even an empty one, selects POST with a
			// URL-encoded form body.
			if(null == paramsMap) {
				httpReq = new HttpGet(url);
			} else {
				httpReq = new HttpPost(url);
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				Set<String> keys = paramsMap.keySet();
				for (String key : keys) {
					try {
						// A value whose toString throws, including a null value, is skipped
						// instead of failing the request.
						nvps.add(new BasicNameValuePair(key, paramsMap.get(key).toString()));
					} catch (Throwable t) {}
				}
				((HttpPost)httpReq).setEntity(new UrlEncodedFormEntity(nvps));
			}
			
			if(null != headers) {
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					httpReq.addHeader(key, headers.get(key));
				}
			}
			HttpClient httpClient = null;
			if(NO_TIMEOUT == timeout) {
				httpClient = new DefaultHttpClient();
			} else {
			    HttpParams httpParameters = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			    HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			    httpClient = new DefaultHttpClient(httpParameters);
			}

			HttpResponse httpResponse = httpClient.execute(httpReq);
			if(null != httpResponse) {
				if(200 == httpResponse.getStatusLine().getStatusCode()) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					result = new JSONObject(strResult);
				} else {
					err = httpResponse.getStatusLine().toString();
				}
			}
		} catch (Throwable t) {
			err = t.getMessage();
		}
		return result == null?err:result;
	}
	
}
