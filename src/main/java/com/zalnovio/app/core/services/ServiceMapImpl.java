/*
 * Loads a service map, a JSON list of named services with URL, method and reload interval, and
 * keeps the entries in memory for lookup by name. getServiceMap serves the map from the injected
 * ICacheManager while the stored expiry is still ahead of the current time; otherwise it fetches
 * the map over the network, parses it and caches it. parseServiceMap fills mServices and then
 * reports success, so getServiceEntry can only find entries once a map has loaded.
 */
package com.zalnovio.app.core.services;

import android.content.Context;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.core.network.cache.ICacheManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMapImpl implements IServiceMap{
	
	private final static int SERVICE_MAP_TIMEOUT = 5000;
	
	HashMap<String, IServiceMapEntry> mServices = new HashMap<String, IServiceMapEntry>();
	
	private Context mContext;
	private ServiceMapImpl(Context context){
		mContext = context;
	}
		
	public void getServiceMap(final String serviceMapUrl, final CallBack<JSONObject> callBack) {
		
		final ICacheManager cacheManager = Injector.getInstance().inject(ICacheManager.class);
		ICacheManager.CacheItem serviceMapCache = cacheManager.getItem(serviceMapUrl);
		// An entry is fresh only while its expiry is strictly later than now; a missing or expired
		// entry falls through to the network fetch.
		if(null != serviceMapCache && serviceMapCache.getExpirationTimeMillis() > System.currentTimeMillis()) {
			try {
				parseServiceMap(new JSONObject(serviceMapCache.getResponse()), callBack);
			} catch (JSONException e) {
				callBack.fail("failed to parse cached serviceMap");
			}
		} else {
			AjaxCallback ajaxCallback = new AjaxCallback(mContext);
			ajaxCallback.ajax(serviceMapUrl, new CallBack<JSONObject>() {
				
				@Override
				public void success(JSONObject result) {
					if(null != result) {
						// A response is accepted only when its "error" flag is absent or false.
						if(!result.optBoolean("error", false)) {
							try {
								JSONObject actualResult = result.getJSONObject("result");
								parseServiceMap(actualResult, callBack);
								
								// maxAge is in seconds, so maxAge 3600 sets the expiry 3,600,000
								// ms after now. Only the inner "result" object is cached, which
								// matches what the cached branch parses.
								ICacheManager.CacheItem cacheItem = new ICacheManager.CacheItem(serviceMapUrl, actualResult.toString(), System.currentTimeMillis() + (1000 * result.getLong("maxAge")));
								cacheManager.setItem(cacheItem);
							} catch (JSONException e) {
								callBack.fail("ERROR");
							}
						} else {
							callBack.fail("ERROR");
						}
					}
				}
				
				@Override
				public void fail(String error) {						
					callBack.fail("ERROR");
				}
				
			} , null, SERVICE_MAP_TIMEOUT);
		}
	}

	public void parseServiceMap(JSONObject result, final CallBack<JSONObject> callBack) throws JSONException {
		JSONArray serviceArray = result.getJSONArray("services");
		for(int i = 0; i < serviceArray.length(); i++) {
			// Each element must be an object with url, method and name; getString throws
			// JSONException when one is missing, which stops the parse at that element.
			JSONObject serviceJSON = (JSONObject)serviceArray.get(i);
			ServiceMapEntryImpl oServiceMapEntry = new ServiceMapEntryImpl();
			oServiceMapEntry.mUrl = serviceJSON.getString("url");
			oServiceMapEntry.mMethod = serviceJSON.getString("method");
			oServiceMapEntry.mReloadInterval = serviceJSON.optInt("reload_interval_sec",0);
			String name = serviceJSON.getString("name");
			if (name != null && name.equalsIgnoreCase("NOTIFICATIONDATA_PUSHDATA_GET"))
			{
				PreferencesWrapper.saveString("NOTIFICATIONDATA_PUSHDATA_GET", oServiceMapEntry.getUrl(), true);				
			}

			if (name != null && name.equalsIgnoreCase("GEOFENCE_GET_ACTION"))
			{
				PreferencesWrapper.saveString("GEOFENCE_GET_ACTION", oServiceMapEntry.getUrl(), true);
			}
			
			// Entries are added without clearing earlier ones, and a repeated name replaces the
			// previous entry.
			mServices.put(name, oServiceMapEntry);
		}
		
		callBack.success(result);
	}

	
	public IServiceMapEntry getServiceEntry(String name) {
		if(mServices.containsKey(name)) {
			return mServices.get(name);
		} else {
			return null;
		}
	}
	
	private static class ServiceMapEntryImpl implements IServiceMapEntry{
		private String mUrl;
		public String getUrl() {
			return mUrl;
		}
		private int mReloadInterval;
		public int getReloadInterval() {
			return mReloadInterval;
		}
		private String mMethod;
		public String getMethod() {
			return mMethod;
		}
	}


}
