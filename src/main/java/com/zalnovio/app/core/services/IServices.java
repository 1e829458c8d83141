/*
 * Declares the service-calling contract: four executeService overloads that differ only in whether
 * headers and a timeout are passed, plus setters for disabling the cache and supplying override
 * services, along with shared result-type codes and response keys.
 */
package com.zalnovio.app.core.services;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IServices {
	
	/**
	 * Result-type codes 0, 1 and 2, named for a valid cache hit, an invalid cache entry and a
	 * network result.
	 */
	public static final int RESULT_TYPE_CACHE_VALID = 0;
	public static final int RESULT_TYPE_CACHE_INVALID = 1;
	public static final int RESULT_TYPE_CACHE_NETWORK = 2;
	
	/**
	 * Key names for the result, data source and data fields of a service response object.
	 */
	public static final String SERVICE_RESPONSE_KEY_RESULT = "result";
	public static final String SERVICE_RESPONSE_KEY_DATA_SOURCE = "dataSource";
	public static final String SERVICE_RESPONSE_KEY_DATA = "data";
	
	/**
     * Execution policy for a given service
     */
	 public enum ExecType {
			HIT_AND_RUN,
			HIT_AND_RUN_SILENT,
			FORCE_NETWORK, 
			HIT_ON_NETWORK_FAIL,
			NORMAL
		} 
	
	void executeService(String serviceName, JSONObject getParams, CallBack<JSONObject> callback, Map<String, Object> postParams, ExecType execType, String overrideUrl, Map<String, String> headers, int timeout) throws Exception;

	void executeService(String serviceName, JSONObject getParams, CallBack<JSONObject> callback, Map<String, Object> postParams, ExecType execType, String overrideUrl, int timeout) throws Exception;
	
	void executeService(String serviceName, JSONObject getParams, CallBack<JSONObject> callback, Map<String, Object> postParams, ExecType execType, String overrideUrl, Map<String, String> headers) throws Exception;
	
	void executeService(String serviceName, JSONObject getParams, CallBack<JSONObject> callback, Map<String, Object> postParams, ExecType execType, String overrideUrl) throws Exception;
	
	void setForceNoCache(boolean forceNoCache);
	
	void setOverrideServices(JSONArray overrideServices);

}
