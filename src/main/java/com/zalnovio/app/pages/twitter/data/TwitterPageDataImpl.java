/*
 * Builds Twitter page data from JSON, turning each content item into a TwitterFeedImpl. Each feed
 * picks a backend service by its type, fills the request parameters, and parses each response into
 * a new header plus a list of tweets. On every response the header user is rebuilt, field by
 * field, from the result, falling back to the previous header's user for any missing field. Each
 * tweet either carries its own author or shares that header user.
 */
package com.zalnovio.app.pages.twitter.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;
import com.zalnovio.app.pages.twitter.TwitterUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterPageDataImpl extends PageDataImpl<ITwitterPageData.ITwitterFeedData> implements
		ITwitterPageData {
	
	public TwitterPageDataImpl(final JSONObject data) {
		super(data);
	}
	
	public TwitterPageDataImpl(final IPageData pageData) {
		super(pageData);
	}
	
	@Override
	protected ITwitterFeedData buildContentData(final JSONObject itemData) {
		ITwitterFeedData feedData = null;
		// A null item gives a null feed.
		if (itemData != null) {
			feedData = new TwitterFeedImpl(itemData);
		}
		
		return feedData;
	}
	
	@Override
	public ITwitterFeedData createFeed(final int type, final String twitterId) {
		// Only the account name is known at this point. The display name and icon stay null, and
		// the counts stay -1, until a response fills them in.
		final TwitterUserImpl user = new TwitterUserImpl();
		user.setAccountName(twitterId);
		return new TwitterFeedImpl(type, user);
	}
	
	@Override
	public ITwitterPageData cloneData(final ITwitterFeedData childData) {
		// The copy is built from this page, and the new feed is added to the copy only.
		final TwitterPageDataImpl newDataObject = new TwitterPageDataImpl(this);
		newDataObject.addFeed(childData);
		
		return newDataObject;
	}
	
	/**
	 * A count of -1 means not yet known. parseResult keeps the previous count when the result
	 * lacks one, so -1 persists until a count arrives. Only the account name has a setter; the
	 * enclosing class assigns the other fields directly.
	 */
	private static class TwitterUserImpl implements ITwitterUser{
		private String mAccountName;
		private String mUserDisplay;
		private String mUserIcon;
		private int mTotalFollowers;
		private int mTotalStatuses;
		
		public TwitterUserImpl(){
			mAccountName = null;
			mUserDisplay = null;
			mUserIcon = null;
			mTotalFollowers = -1;
			mTotalStatuses = -1;
		}
		
		@Override
		public String getName() {
			return mUserDisplay;
		}
		
		@Override
		public String getAccountName() {
			return mAccountName;
		}
		
		@Override
		public String getImageUrl() {
			return mUserIcon;
		}
		
		private void setAccountName(final String accountName) {
			// Trims surrounding whitespace, so " jack " and "jack" give the same request
			// parameter.
			mAccountName = (accountName != null) ? accountName.trim() : accountName;
		}
		
		@Override
		public int getTotalFollowers() {
			return mTotalFollowers;
		}

		@Override
		public int getTotalStatuses() {
			return mTotalStatuses;
		}

	}
	
	private static class TweetFeedHeaderImpl implements ITwitterFeedHeader {
		private ITwitterUser mUser;
		private int mType;
		
		@Override
		public int getType() {
			return mType;
		}
		
		@Override
		public ITwitterUser getUser() {
			return mUser;
		}
	}
	
	
	private static class TweetFeedItemDataImpl implements ITwitterFeedItemData {
		private static final String KEY_ITEM_DESCRIPTION = "description";
		private static final String KEY_ITEM_RETWEETED_FROM = "TwitterRetweetDetails";
		private static final String KEY_ITEM_TIME = "time";
		private static final String KEY_ITEM_USER = "user";
		private static final String KEY_ITEM_SCREEN_NAME = "screenName";
		private static final String KEY_ITEM_RETWEETER = "retweeter";
		private static final String KEY_ITEM_NAME = "name";
		private static final String KEY_ITEM_SOCIAL_INFO = "socialInfo";
		private static final String KEY_ITEM_ICON = "icon";
		private static final String ID_KEY = "id";
	
		private final String mId;
		private String mDescription;
		private String mRetweetedFrom;
		private long mTime;
		private ITwitterUser mUser;
		private SocialInfo mSocialInfo;
		
		/**
		 * mUserParent is the user of the header being built; the tweet shares it when it names no
		 * author of its own.
		 */
		public TweetFeedItemDataImpl(final JSONObject json, final ITwitterUser mUserParent) {
			
			this.mId = ParseUtils.getStringValueNotNull(json, ID_KEY);
			String description = ParseUtils.getStringValueNotNull(json, KEY_ITEM_DESCRIPTION);
			// The bracket markup is converted once, here, so getDescription returns HTML anchors.
			mDescription = TwitterUtils.processDescription(description);
			
			//Retweet
			mRetweetedFrom = ParseUtils.getStringValueNotNull(json, KEY_ITEM_RETWEETED_FROM);
			// When a retweeter object is present, its name replaces the TwitterRetweetDetails
			// value.
			JSONObject retweeterObject = json.optJSONObject(KEY_ITEM_RETWEETER);
			if (retweeterObject != null)
				mRetweetedFrom = ParseUtils.getStringValueNotNull(retweeterObject, KEY_ITEM_NAME);
			
			//Social info
			mSocialInfo = null;
			JSONObject socialInfoJson = json.optJSONObject(KEY_ITEM_SOCIAL_INFO);
			if(socialInfoJson != null) {
				mSocialInfo = SocialInfo.build(socialInfoJson);
			}
			
			//Time
			this.mTime = json.optLong(KEY_ITEM_TIME, -1);
			
			//User
			String usericon = ParseUtils.getStringValueNotNull(json, KEY_ITEM_ICON);
			String userdisplay = ParseUtils.getStringValueNotNull(json, KEY_ITEM_USER);
			String username = ParseUtils.getStringValueNotNull(json, KEY_ITEM_SCREEN_NAME);
			
			// Only the icon and user fields decide this. A tweet that has only a screenName still
			// uses the parent user.
			if (Utils.Strings.isBlankString(usericon) && Utils.Strings.isBlankString(userdisplay)) {
				mUser = mUserParent;
			} else {
				TwitterUserImpl userImpl = new TwitterUserImpl();
				userImpl.mUserIcon = usericon;
				userImpl.mUserDisplay = userdisplay;
				userImpl.setAccountName(username);
				
				mUser = userImpl;
			}
		}
	
		@Override
		public ITwitterUser getUser() {
			return mUser;
		}
		
		@Override
		public String getDescription() {
			return mDescription;
		}
		
		@Override
		public String getRetweeterName() {
			return mRetweetedFrom;
		}
		
		@Override
		public long getTimeInMiliSeconds() {
			return mTime;
		}

		@Override
		public SocialInfo getShareInfo() {
			return mSocialInfo;
		}

		@Override
		public String getId() {
			return mId;
		}
	}
	
	public static class TwitterFeedImpl extends PageFeedImpl<ITwitterFeedHeader, ITwitterFeedItemData>
				implements ITwitterFeedData {
		private static final String PARAM_USER_NAME = "userName";
		private static final String PARAM_QUERY = "query";
		private static final String PARAM_TYPE = "type";
		private static final String PARAM_EXTRA_INFO = "extraInfo";

		private static final String FEED_PARAMS_KEY = "params";
		private static final String FEED_USERNAME_KEY = "userName";
		private static final String FEED_TYPE_KEY = "type";
		
		private static final String KEY_FEED_TOTAL_FOLLOWERS = "totalFollowers";
		private static final String KEY_FEED_TOTAL_STATUSES = "totalStatuses";
		private static final String KEY_FEED_USER = "user";
		private static final String KEY_FEED_ICON = "icon";
		private static final String KEY_RESULTS_ARR = "results";
		private static final String KEY_STATUSES_ARR = "statuses";
		
		private static final String TWITTER_SERVICE_NAME_QUERY = "CMS_TWITTER_QUERY_GET";
		private static final String TWITTER_SERVICE_NAME_USER_NAME = "CMS_TWITTER_USER_GET";
		
		private int mType = 0;

		private ITwitterUser mUser;
		private JSONObject mParams;
		
		private static IResponseHandler<ITwitterFeedHeader, ITwitterFeedItemData> sParseHandler = null;
		
		/**
		 * Used by createFeed. Without JSON, the params start empty and the header shares the given
		 * user object.
		 */
		protected TwitterFeedImpl(final int type, final ITwitterUser user) {
			super(null);
			mType = type;
			mUser = user;
			
			if (mParams == null) {
				mParams = new JSONObject();
			}
			
			final TweetFeedHeaderImpl header = new TweetFeedHeaderImpl();
			header.mType = mType;
			header.mUser = mUser;
			
			mHeaderData = header;
		}
		
		/**
		 * type defaults to 0 and params to an empty object when their keys are missing. The header
		 * and mUser are the same TwitterUserImpl.
		 */
		public TwitterFeedImpl(final JSONObject itemData) {
			super(itemData);
			mUser = new TwitterUserImpl();
			if (itemData != null) {
				mType = itemData.optInt(FEED_TYPE_KEY, 0);
	
				((TwitterUserImpl) mUser).setAccountName(ParseUtils.getStringValueNotNull(itemData, FEED_USERNAME_KEY));
				
				mParams = itemData.optJSONObject(FEED_PARAMS_KEY);
			}
			
			if (mParams == null) {
				mParams = new JSONObject();
			}
			
			final TweetFeedHeaderImpl header = new TweetFeedHeaderImpl();
			header.mType = mType;
			header.mUser = mUser;
			
			mHeaderData = header;
		}
		
		@Override
		protected String getServiceMapKey() {
			// type 0 is a user feed, everything else is a query
			boolean isUserRequest = mType == 0;
			return isUserRequest ? TWITTER_SERVICE_NAME_USER_NAME : TWITTER_SERVICE_NAME_QUERY;
		}

		@Override
		protected void getParams(JSONObject startParams) throws JSONException {
			// extraInfo is sent as a JSON string, not a nested object. The account name goes under
			// both query and userName, so the same value serves whichever service getServiceMapKey
			// chose; for a trend feed it is the search term.
			startParams.put(PARAM_EXTRA_INFO, mParams.toString());
			startParams.put(PARAM_TYPE, mType);
			startParams.put(PARAM_QUERY, mUser.getAccountName());
			startParams.put(PARAM_USER_NAME, mUser.getAccountName());
		}

		@Override
		public IResponseHandler<ITwitterFeedHeader, ITwitterFeedItemData> getResponseHandler() {
			// Created once and stored statically, so all feeds share one handler. It keeps no feed
			// state and works only from the result and the header passed in.
			if (sParseHandler == null) {
				sParseHandler = new IResponseHandler<ITwitterFeedHeader, ITwitterFeedItemData>(){
					@Override
					protected Pair<ITwitterFeedHeader, List<ITwitterFeedItemData>> parseResult(
							final JSONObject result, ITwitterFeedHeader previousHeader) {
						
						final TwitterUserImpl user = new TwitterUserImpl();
						
						// The previous header's user supplies the account name and every fallback
						// value, so previousHeader must not be null.
						final ITwitterUser previousUser = previousHeader.getUser();
						
						user.setAccountName(previousUser.getAccountName());
						user.mUserDisplay = ParseUtils.getStringValueNotNull(result, KEY_FEED_USER, previousUser.getName());
						user.mUserIcon = ParseUtils.getStringValueNotNull(result, KEY_FEED_ICON, previousUser.getImageUrl());
						user.mTotalFollowers = result.optInt(KEY_FEED_TOTAL_FOLLOWERS, previousUser.getTotalFollowers());
						user.mTotalStatuses = result.optInt(KEY_FEED_TOTAL_STATUSES, previousUser.getTotalStatuses());
						
						final TweetFeedHeaderImpl header = new TweetFeedHeaderImpl();
						header.mType = previousHeader.getType();
						header.mUser = user;
						
						JSONArray feedItems = null;
						// statuses is preferred, and results is read only when statuses is absent.
						// With neither array, the list is null rather than empty.
						JSONArray arr = result.optJSONArray(KEY_STATUSES_ARR);
						if(arr != null) {
							feedItems = arr;
						} else {
							arr = result.optJSONArray(KEY_RESULTS_ARR);
							if(arr != null) {
								feedItems = arr;
							}
						}
						
						List<ITwitterFeedItemData> list = null;
						
						if(feedItems != null) {
							final int length = feedItems.length();
							list = new LinkedList<ITwitterFeedItemData>();
							
							JSONObject item;
							ITwitterFeedItemData data;
							for (int i = 0; i < length; i++) {
								item = feedItems.optJSONObject(i);
								
								// Each tweet gets the new header user as its fallback author, so
								// tweets without their own icon and name show the refreshed
								// profile.
								data = new TweetFeedItemDataImpl(item, user);
								list.add(data);
							}
						} 
						
						return new Pair<ITwitterFeedHeader, List<ITwitterFeedItemData>>(header, list);
					}
					
				};
			}
			
			return sParseHandler;
		}
		
		@Override
		public boolean isMissingData() {
			return false;
		}
		
		@Override
		protected String getChannelImageUrl() {
			// Reads the header's user rather than mUser, so the icon comes from whatever header
			// the feed currently holds.
			return mHeaderData.getUser().getImageUrl();
		}

		/**
		 * Changes which service and type later requests use; the header keeps the type it was
		 * built with.
		 */
		public void setType(int feedType) {
			mType = feedType;	
		}
	}
}
