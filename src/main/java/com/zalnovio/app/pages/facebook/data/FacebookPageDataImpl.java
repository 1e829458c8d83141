/*
 * Builds Facebook page data from JSON, where each feed becomes a FacebookFeedImpl that asks the
 * Facebook data service for a page's wall. The request sends the page name and the feed's params
 * as text. One shared response handler turns each answer into a header (picture, name, category,
 * likes) and a list of FacebookFeedItemImpl posts. Each post is read field by field, with
 * fallbacks for missing values. A post changes after parsing only through its liked flag and its
 * comments count.
 */
package com.zalnovio.app.pages.facebook.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPageDataImpl extends PageDataImpl<IFacebookPageData.IFacebookFeedData> implements IFacebookPageData {

	public FacebookPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	@Override
	protected IFacebookFeedData buildContentData(JSONObject feedJson) {
		// A null feed JSON gives no feed rather than an empty one.
		return feedJson != null ? new FacebookFeedImpl(feedJson) : null;
	}

	/**
	 * Has no setters: the response handler, nested in the same outer class, fills its fields
	 * directly.
	 */
	private static class FacebookHeaderImpl implements IFacebookHeader {

		private String mPicture;
		private String mTitle;
		private String mCategory;
		private int mLikesCount;

		@Override
		public String getPicture() {
			return mPicture;
		}

		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public String getCategory() {
			return mCategory;
		}

		@Override
		public int getLikesCount() {
			return mLikesCount;
		}
	}

	/** The author of a post */
	private static class FacebookUserImpl implements IPageData.IUser {

		private final String mName;
		private final String mImageUrl;

		FacebookUserImpl(String name, String imageUrl) {
			mName = name;
			mImageUrl = imageUrl;
		}

		@Override
		public String getName() {
			return mName;
		}

		/**
		 * There is no separate account name; the display name is returned.
		 */
		@Override
		public String getAccountName() {
			return mName;
		}

		@Override
		public String getImageUrl() {
			return mImageUrl;
		}
	}

	private static class FacebookFeedItemImpl implements IFacebookFeedItemData {

		private String mId;
		private String mObjectId;
		private String mType;
		private String mPicture;
		private String mVideoUrl;
		private String mLink;
		private String mName;
		private String mMessage;
		private long mTime;
		private int mLikesCount;
		private boolean mLikesPlusSign;
		private int mCommentsCount;
		private boolean mCommentsPlusSign;
		private boolean mWasLiked;
		private boolean mLikeable;
		private boolean mCommentable;
		private IPageData.IUser mUser;
		private SocialInfo mShareInfo;

		public FacebookFeedItemImpl(JSONObject post) {
			mId = ParseUtils.getStringValueNotNull(post, "id");
			// The third argument is the fallback, so objectId falls back to the post id, and the
			// picture falls back to "image" when "largeImage" gives nothing usable.
			mObjectId = ParseUtils.getStringValueNotEmpty(post, "objectId", mId);
			mType = ParseUtils.getStringValueNotNull(post, "type");
			mPicture = ParseUtils.getStringValueNotEmpty(post, "largeImage", ParseUtils.getStringValueNotNull(post, "image"));
			mVideoUrl = ParseUtils.getStringValueNotNull(post, "videoUrl");
			mLink = ParseUtils.getStringValueNotNull(post, "link");
			mName = ParseUtils.getStringValueNotNull(post, "name");
			mMessage = ParseUtils.getStringValueNotNull(post, "message");
			// A missing time gives 0; getTimeInMilliSeconds returns this value as it is.
			mTime = post.optLong("time", 0);
			mLikesCount = post.optInt("likesCount");
			mLikesPlusSign = post.optBoolean("likesPlusSign");
			// The comments count is read from the key "commentCount".
			mCommentsCount = post.optInt("commentCount");
			mCommentsPlusSign = post.optBoolean("commentsPlusSign");
			mWasLiked = post.optBoolean("wasLiked");
			mLikeable = post.optBoolean("likeable");
			mCommentable = post.optBoolean("commentable");
			JSONObject from = post.optJSONObject("from");
			// The author's name is "fromName", or else the name inside the "from" object, or else
			// an empty string.
			String fromName = ParseUtils.getStringValueNotEmpty(post, "fromName",
					from != null ? ParseUtils.getStringValueNotNull(from, "name") : "");
			mUser = new FacebookUserImpl(fromName, ParseUtils.getStringValueNotNull(post, "fromPicture"));
			JSONObject shareInfo = post.optJSONObject("shareInfo");
			// "shareInfo" is preferred and "socialInfo" is read only when it is absent; with
			// neither, an empty object is used, so mShareInfo is always built.
			if (shareInfo == null) {
				shareInfo = post.optJSONObject("socialInfo");
			}
			// the gallery reads the share texts of every post
			mShareInfo = SocialInfo.build(shareInfo != null ? shareInfo : new JSONObject());
		}

		@Override
		public IPageData.IUser getUser() {
			return mUser;
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public String getObjectId() {
			return mObjectId;
		}

		@Override
		public String getType() {
			return mType;
		}

		@Override
		public String getPicture() {
			return mPicture;
		}

		@Override
		public String getVideoUrl() {
			return mVideoUrl;
		}

		@Override
		public String getLink() {
			return mLink;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getMessage() {
			return mMessage;
		}

		@Override
		public SocialInfo getShareInfo() {
			return mShareInfo;
		}

		@Override
		public long getTimeInMilliSeconds() {
			return mTime;
		}

		@Override
		public int getLikesCount() {
			return mLikesCount;
		}

		@Override
		public boolean getLikesPlusSign() {
			return mLikesPlusSign;
		}

		@Override
		public int getCommentsCount() {
			return mCommentsCount;
		}

		@Override
		public boolean getCommentsPlusSign() {
			return mCommentsPlusSign;
		}

		@Override
		public boolean wasLiked() {
			return mWasLiked;
		}

		@Override
		public void setWasLiked(boolean wasLiked) {
			mWasLiked = wasLiked;
		}

		@Override
		public boolean getIsLikeable() {
			return mLikeable;
		}

		@Override
		public boolean getIsCommentable() {
			return mCommentable;
		}

		@Override
		public void updateComment() {
			// Raises the count by one for a comment just posted; the plus-sign flag is left as it
			// is.
			mCommentsCount++;
		}
	}

	public static class FacebookFeedImpl extends PageFeedImpl<IFacebookHeader, IFacebookFeedItemData> implements IFacebookFeedData {

		private static final String FACEBOOK_SERVICE_NAME = "CMS_FACEBOOK_DATA_GET";

		/**
		 * One handler shared by every Facebook feed, built on first use; parseResult reads no feed
		 * state.
		 */
		private static IResponseHandler<IFacebookHeader, IFacebookFeedItemData> sParseHandler = null;

		private String mPageName;
		private JSONObject mExtraInfo;

		public FacebookFeedImpl(JSONObject feedJson) {
			super(feedJson);
			// The page name comes from "userName"; the feed's params, or an empty object, are kept
			// to be sent back whole.
			mPageName = ParseUtils.getStringValueNotNull(feedJson, "userName");
			mExtraInfo = feedJson.optJSONObject("params");
			if (mExtraInfo == null) {
				mExtraInfo = new JSONObject();
			}
		}

		@Override
		protected String getServiceMapKey() {
			return FACEBOOK_SERVICE_NAME;
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			params.put("pageName", mPageName);
			// extraInfo is sent as JSON text, not as a nested object; params {"a":1} go as the
			// string "{\"a\":1}".
			params.put("extraInfo", mExtraInfo.toString());
		}

		@Override
		public IResponseHandler<IFacebookHeader, IFacebookFeedItemData> getResponseHandler() {
			if (sParseHandler == null) {
				sParseHandler = new IResponseHandler<IFacebookHeader, IFacebookFeedItemData>() {
					@Override
					protected Pair<IFacebookHeader, List<IFacebookFeedItemData>> parseResult(JSONObject result, IFacebookHeader oldHeader) {
						// oldHeader is not used: each answer builds a fresh header.
						FacebookHeaderImpl header = new FacebookHeaderImpl();
						header.mPicture = ParseUtils.getStringValueNotNull(result, "picture");
						header.mTitle = ParseUtils.getStringValueNotNull(result, "name");
						header.mCategory = ParseUtils.getStringValueNotNull(result, "category");
						header.mLikesCount = result.optInt("likes");
						// A missing "data" array gives null items, while an empty array gives an
						// empty list.
						List<IFacebookFeedItemData> items = null;
						JSONArray posts = result.optJSONArray("data");
						if (posts != null) {
							items = new ArrayList<IFacebookFeedItemData>();
							for (int i = 0; i < posts.length(); i++) {
								items.add(new FacebookFeedItemImpl(posts.optJSONObject(i)));
							}
						}
						return new Pair<IFacebookHeader, List<IFacebookFeedItemData>>(header, items);
					}
				};
			}
			return sParseHandler;
		}
	}
}
