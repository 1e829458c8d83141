/*
 * Implements the cache over the SQLite table in SQLiteHandler, converting between CacheItem and
 * Response; setItem looks the URL up first so that each store becomes either an update or an
 * insert.
 */
package com.zalnovio.app.core.network.cache;

import android.content.Context;

public class SQLiteCacheManager implements ICacheManager{

	private SQLiteHandler mSqLiteHandler; 

	public SQLiteCacheManager(Context context) {
		mSqLiteHandler = new SQLiteHandler(context);
	}
	
	@Override
	public CacheItem getItem(String urlKey) {
		CacheItem cacheItem = new CacheItem();
		Response response = mSqLiteHandler.getResponse(urlKey);
		// SQLiteHandler returns an empty Response rather than null when no row matches, so a null
		// URL means a miss and this method returns null.
		if (response.getUrl() != null) {
			cacheItem.setUrl(response.getUrl());
			cacheItem.setResponse(response.getResponse());
			cacheItem.setExpirationTimeMillis(response.getExpirationTime());
		}
		else 
			cacheItem = null;
		
		return cacheItem;
	}
     
	@Override
	public void setItem(CacheItem cacheItem) {
		Response response = mSqLiteHandler.getResponse(cacheItem.getUrl());
		// A found row is overwritten in place; otherwise the empty Response from the lookup is
		// filled and inserted as a new row.
		if (response.getUrl()!= null) {
			response.setUrl(cacheItem.getUrl());
			response.setResponse(cacheItem.getResponse());
			response.setExpirationTime(cacheItem.getExpirationTimeMillis());
			mSqLiteHandler.updateResponse(response);
		}
		else {
			response.setUrl(cacheItem.getUrl());
			response.setResponse(cacheItem.getResponse());
			response.setExpirationTime(cacheItem.getExpirationTimeMillis());
			mSqLiteHandler.addResponse(response);
		}
	}



}
