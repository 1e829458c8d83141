/*
 * Mutable holder for one cached row (URL, response text and expiry) that SQLiteHandler reads and
 * writes and SQLiteCacheManager copies to and from CacheItem.
 */
package com.zalnovio.app.core.network.cache;

public class Response {
	
	private String mUrl;
	private String mResponse;
	private long mExpirationTime;
	
	/**
	 * Leaves the URL null; a lookup that finds no row returns an object built this way, and
	 * callers read the null URL as a miss.
	 */
	public Response () {
	}
	
	public Response (String url,String response,long exprationTime ){
		this.mUrl =url;
		this. mResponse = response;
		this. mExpirationTime = exprationTime;
	}
	
	public String  getUrl() {
		return mUrl;
	}
	
	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	public String getResponse() {
		return mResponse;
	}
	
	public void setResponse(String response) {
		this.mResponse = response;
	}
	
	public long getExpirationTime() {
		return mExpirationTime;
	}
	
	public void setExpirationTime(long expirationTime) {
		this.mExpirationTime = expirationTime;
	}


}
