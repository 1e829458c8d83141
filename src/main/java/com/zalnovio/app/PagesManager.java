/*
 * Lazily created singleton that forwards page requests to a ContentGetter supplied from outside.
 * selectPage issues a new request token, stores a RequestData under it in the SparseArray and then
 * passes the token to the getter, so a later response can be matched to its request. reportUsage
 * passes its arguments straight through and swallows any Throwable. When no getter is set, both
 * calls do nothing.
 */
package com.zalnovio.app;

import android.util.SparseArray;

import com.zalnovio.app.pages.data.IPageData;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class PagesManager {

	private ContentGetter mContentGetter;

	SparseArray<RequestData> mRequests;
	/**
	 * Pre-incremented before each use, so the first token is 1.
	 */
	private int mRequestToken = 0;
	
	public interface ContentGetter {
		public void openNewPage(int requestToken, CallbackContext callbackContext, String pageId);
		
		public void genericRequest(int requestToken, CallbackContext callbackContext, JSONObject args, int requestType);

		public void getNextItems(int requestToken, CallbackContext callbackContext);
		
		public void getPageSubData(int requestToken, CallbackContext callbackContext, String commandName);
		
		public void requestPageInitialData(String channel, int tabLocation, int requestToken);
		
		public void selectPage(String pageId, int tabLocation, int requestToken);
		
		public void reportUsage(String actionType, String metadata);
		
		public void refreshPageTab(int requestToken, CallbackContext callbackContext);

	}

	private static PagesManager mInstance;

	/**
	 * The instance is created on the first call.
	 */
	public static PagesManager getInstance() {
		if (mInstance == null) {
			mInstance = new PagesManager();
		}
		return mInstance;
	}

	private PagesManager() {
		mRequests = new SparseArray<PagesManager.RequestData>();
	}

	public void setContentGetter(ContentGetter contentGetter) {
		mContentGetter = contentGetter;
	}
	
	public void selectPage(int tabIndex, String pageId, IPageData itemData) {
		if (mContentGetter != null) {
			mRequestToken++;
			// Stored with request type 0 before the getter is called.
			mRequests.put(mRequestToken, new RequestData(itemData, 0));
			mContentGetter.selectPage(pageId, tabIndex, mRequestToken);
		}
	}

	public void reportUsage(String actionType, String metadata) {
		if (mContentGetter != null) {
			try {
				mContentGetter.reportUsage(actionType, metadata);
			}catch (Throwable e) {
			}
		}
	}
	
	private class RequestData {
		// request params
		private IPageData mItemData;
		/**
		 * Starts at 1 in both constructor branches.
		 */
		private int mNumberOfResultsNeeded;
		private int mRequestType;

		public RequestData(IPageData itemData, int requestType) {
			mItemData = itemData;
			mRequestType = requestType;
			if (itemData != null) {
				mNumberOfResultsNeeded = 1;
			} else {
				mNumberOfResultsNeeded = 1;
			}

		}

		public IPageData getItemData() {
			return mItemData;
		}

		public int getRequestType() {
			return mRequestType;
		}

		/**
		 * Returns the count that remains, so the first call after construction returns 0.
		 */
		public int decreaseNumberOfResultsNeeded() {
			mNumberOfResultsNeeded--;
			return mNumberOfResultsNeeded;
		}
	}

}
