package com.zalnovio.app.pages.livealbum.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveAlbumPageDataImpl extends PageDataImpl<ILiveAlbumPageData.ILiveAlbumFeedData> implements ILiveAlbumPageData {

	public LiveAlbumPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	@Override
	protected ILiveAlbumFeedData buildContentData(JSONObject feedJson) {
		return feedJson != null ? new LiveAlbumFeedImpl(feedJson) : null;
	}

	/** The albums list is the way between the albums */
	@Override
	protected int getDefaultFeedNavigation() {
		return FEED_NAVIGATION_NONE;
	}

	private static class PhotoImpl implements ILiveAlbumFeedItemData {

		private final String mId;
		private final String mTitle;
		private final String mImageUrl;

		PhotoImpl(JSONObject photo) {
			mId = ParseUtils.getStringValueNotNull(photo, "id");
			mTitle = ParseUtils.getStringValueNotNull(photo, "title");
			mImageUrl = ParseUtils.getStringValueNotNull(photo, "imageUrl");
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public String getImageUrl() {
			return mImageUrl;
		}
	}

	public static class LiveAlbumFeedImpl extends PageFeedImpl<Object, ILiveAlbumFeedItemData> implements ILiveAlbumFeedData {

		private static final String SERVICE_NAME = "CMS_LIVE_ALBUM_GET";
		private static final String PARAM_URL = "url";

		private static IResponseHandler<Object, ILiveAlbumFeedItemData> sParseHandler = null;

		private String mUrl;

		public LiveAlbumFeedImpl(JSONObject feedJson) {
			super(feedJson);
			JSONObject params = feedJson.optJSONObject("params");
			if (params != null) {
				mUrl = ParseUtils.getStringValueNotNull(params, PARAM_URL);
			}
		}

		@Override
		protected String getServiceMapKey() {
			return SERVICE_NAME;
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			params.put(PARAM_URL, mUrl);
		}

		@Override
		public IResponseHandler<Object, ILiveAlbumFeedItemData> getResponseHandler() {
			if (sParseHandler == null) {
				sParseHandler = new IResponseHandler<Object, ILiveAlbumFeedItemData>() {
					@Override
					protected Pair<Object, List<ILiveAlbumFeedItemData>> parseResult(JSONObject result, Object oldHeader) {
						List<ILiveAlbumFeedItemData> items = null;
						JSONArray itemsJson = result.optJSONArray("items");
						if (itemsJson != null) {
							items = new ArrayList<ILiveAlbumFeedItemData>();
							for (int i = 0; i < itemsJson.length(); i++) {
								items.add(new PhotoImpl(itemsJson.optJSONObject(i)));
							}
						}
						return new Pair<Object, List<ILiveAlbumFeedItemData>>(oldHeader, items);
					}
				};
			}
			return sParseHandler;
		}
	}
}
