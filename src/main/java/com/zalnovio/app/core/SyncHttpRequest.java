package com.zalnovio.app.core;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Blocking HTTP requests, for background threads.
 */
public class SyncHttpRequest {

	private SyncHttpRequest() {
	}

	/**
	 * GETs the URL.
	 * @return the org.apache.http.HttpResponse (whatever its status), or the error message when there is none
	 */
	public static Object http(String url) {
		try {
			return new DefaultHttpClient().execute(new HttpGet(url));
		} catch (Exception e) {
			return e.getMessage();
		}
	}
}
