package com.zalnovio.app.core.services;

import org.json.JSONObject;

/**
 * The table of the backend services: service name -> URL template and HTTP method.
 */
public interface IServiceMap {

	void getServiceMap(String serviceMapUrl, CallBack<JSONObject> callBack);

	/**
	 * @return the entry of the service, or null when the service map has no such service
	 */
	IServiceMapEntry getServiceEntry(String name);

	interface IServiceMapEntry {

		String getUrl();

		/** "GET", "POST" or "PUT" */
		String getMethod();

		/** The default cache age of the service results, in seconds */
		int getReloadInterval();
	}
}
