/*
 * Defines a URL-keyed cache store: getItem looks up an entry by URL and setItem stores one, each
 * passing a CacheItem that bundles the URL, the cached response text and an expiry time.
 */
package com.zalnovio.app.core.network.cache;

public interface ICacheManager {

	CacheItem getItem(String url);

	void setItem(CacheItem cacheItem);

	class CacheItem {

		private String mUrl;
		private String mResponse;
		/**
		 * Expiry as an absolute time in milliseconds; readers compare it with
		 * System.currentTimeMillis().
		 */
		private long mExpirationTime;

		public CacheItem() {}
		
		public CacheItem(String url, String response, long expirationTimeMillis) {
			this.mUrl = url;
			mResponse = response;
			mExpirationTime = expirationTimeMillis;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public String getResponse() {
			return mResponse;
		}

		public void setResponse(String response) {
			mResponse = response;
		}

		public long getExpirationTimeMillis() {
			return mExpirationTime;
		}

		public void setExpirationTimeMillis(long expirationTimeMillis) {
			mExpirationTime = expirationTimeMillis;
		}

	}
}
