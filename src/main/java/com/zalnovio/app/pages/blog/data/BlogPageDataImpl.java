/*
 * Builds a blog page's data from JSON. The page base class passes the feed object to
 * buildContentData, which wraps it in a BlogFeedImpl, and that feed's buildItem turns each item
 * object into a BlogFeedItemDataImpl. Each item reads all its fields once in its constructor and
 * has no setters, so it stays as parsed.
 */
package com.zalnovio.app.pages.blog.data;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.data.IGeoLocation;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.ItemsFeedImpl;

import org.json.JSONObject;

public class BlogPageDataImpl extends PageDataImpl<IBlogPageData.IBlogFeedData> implements IBlogPageData {

	public BlogPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	@Override
	protected IBlogFeedData buildContentData(JSONObject feedJson) {
		// A null feed object gives null content rather than an empty feed.
		return feedJson != null ? new BlogFeedImpl(feedJson) : null;
	}

	/**
	 * Acts as its own geo location, so getGeo can hand back this object instead of building a
	 * separate one.
	 */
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
			// A missing or non-numeric time reads as 0 instead of failing.
			mTime = postData.optLong("time", 0);
			mImageUrl = ParseUtils.getStringValueNotNull(postData, "imageUrl");
			mHtml = ParseUtils.getStringValueNotNull(postData, "html");
			mLink = ParseUtils.getStringValueNotNull(postData, "link");
			JSONObject geo = postData.optJSONObject("geo");
			// Coordinates count only when a "geo" object exists. Inside it, a missing lat or lng
			// still reads as 0, so a point at 0,0 is possible.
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
			// Returns null when the post had no "geo" object, which lets callers tell "no
			// location" apart from a real 0,0.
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

	public static class BlogFeedImpl extends ItemsFeedImpl<IBlogFeedItemData> implements IBlogFeedData {

		public BlogFeedImpl(JSONObject feedJson) {
			super(feedJson, "CMS_RSS_GET");
		}

		@Override
		protected IBlogFeedItemData buildItem(JSONObject itemJson) {
			return new BlogFeedItemDataImpl(itemJson);
		}
	}
}
