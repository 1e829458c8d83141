package com.zalnovio.app.pages.blog.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.data.IGeoLocation;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogPageDataImpl extends PageDataImpl<IBlogPageData.IBlogFeedData> implements IBlogPageData {

	public BlogPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	@Override
	protected IBlogFeedData buildContentData(JSONObject feedJson) {
		return feedJson != null ? new BlogFeedImpl(feedJson) : null;
	}

	private static class BlogFeedItemDataImpl implements IBlogFeedItemData, IGeoLocation {

		private String mId;
		private String mTitle;
		private String mDescription;
		private long mTime;
		private String mImageUrl;
		private String mHtml;
		private String mLink;
		private boolean mHasGeo;
		private double mLatitude;
		private double mLongitude;
		private SocialInfo mSocialInfo;

		public BlogFeedItemDataImpl(JSONObject postData) {
			mId = ParseUtils.getStringValueNotNull(postData, "id");
			mTitle = ParseUtils.getStringValueNotNull(postData, "title");
			mDescription = ParseUtils.getStringValueNotNull(postData, "description");
			mTime = postData.optLong("time", 0);
			mImageUrl = ParseUtils.getStringValueNotNull(postData, "imageUrl");
			mHtml = ParseUtils.getStringValueNotNull(postData, "html");
			mLink = ParseUtils.getStringValueNotNull(postData, "link");
			JSONObject geo = postData.optJSONObject("geo");
			if (geo != null) {
				mHasGeo = true;
				mLatitude = geo.optDouble("lat", 0);
				mLongitude = geo.optDouble("lng", 0);
			}
			mSocialInfo = SocialInfo.build(postData.optJSONObject("socialInfo"));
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
		public String getDescription() {
			return mDescription;
		}

		@Override
		public long getDateTime() {
			return mTime;
		}

		@Override
		public String getImageUrl() {
			return mImageUrl;
		}

		@Override
		public String getManipulatedHtml() {
			return mHtml;
		}

		@Override
		public String getLink() {
			return mLink;
		}

		@Override
		public IGeoLocation getGeo() {
			return mHasGeo ? this : null;
		}

		@Override
		public double getLatitude() {
			return mLatitude;
		}

		@Override
		public double getLongitude() {
			return mLongitude;
		}

		@Override
		public SocialInfo getShareInfo() {
			return mSocialInfo;
		}
	}

	public static class BlogFeedImpl extends PageFeedImpl<Object, IBlogFeedItemData> implements IBlogFeedData {

		private static final String BLOG_SERVICE_NAME = "CMS_RSS_GET";
		private static final String PARAM_URL = "url";

		private static IResponseHandler<Object, IBlogFeedItemData> sParseHandler = null;

		private String mUrl;

		public BlogFeedImpl(JSONObject feedJson) {
			super(feedJson);
			JSONObject params = feedJson.optJSONObject("params");
			if (params != null) {
				mUrl = ParseUtils.getStringValueNotNull(params, PARAM_URL);
			}
		}

		@Override
		protected String getServiceMapKey() {
			return BLOG_SERVICE_NAME;
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			params.put(PARAM_URL, mUrl);
		}

		@Override
		public IResponseHandler<Object, IBlogFeedItemData> getResponseHandler() {
			if (sParseHandler == null) {
				sParseHandler = new IResponseHandler<Object, IBlogFeedItemData>() {
					@Override
					protected Pair<Object, List<IBlogFeedItemData>> parseResult(JSONObject result, Object oldHeader) {
						List<IBlogFeedItemData> items = null;
						JSONArray itemsJson = result.optJSONArray("items");
						if (itemsJson != null) {
							items = new LinkedList<IBlogFeedItemData>();
							for (int i = 0; i < itemsJson.length(); i++) {
								items.add(new BlogFeedItemDataImpl(itemsJson.optJSONObject(i)));
							}
						}
						return new Pair<Object, List<IBlogFeedItemData>>(oldHeader, items);
					}
				};
			}
			return sParseHandler;
		}
	}
}
