/*
 * Turns photo-page JSON into typed data and fetches more photos. PhotosPageDataImpl wraps the feed
 * JSON in a PhotosFeedImpl. That feed reads type, userName and params, seeds an album header from
 * the inherited title, and supplies the service key and request parameters. One response handler,
 * shared by all feeds, builds a new header that falls back to the previous header's values, and
 * builds one item per entry of the photos array. The feed's channel returns up to six medium image
 * URLs.
 */
package com.zalnovio.app.pages.photos.data;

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

public class PhotosPageDataImpl extends PageDataImpl<IPhotosPageData.IPhotosFeedData>
		implements IPhotosPageData {
	
	public PhotosPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	@Override
	protected IPhotosFeedData buildContentData(JSONObject feedJson) {
		// A null feed JSON leaves the page with null content rather than an empty feed.
		IPhotosFeedData photosFeed = null;
		
		if (feedJson != null) {
			photosFeed = new PhotosFeedImpl(feedJson);	
		}
		
		return photosFeed;
	}

	@Override
	protected int getDefaultFeedNavigation() {
		return FEED_NAVIGATION_THUMBNAIL;
	}
	
	/**
	 * Built once from one photo's JSON object; the string fields use ParseUtils' not-null reader.
	 */
	private static class PhotosFeedItemDataImpl implements IPhotosFeedItemData {
		
		private static final String TITLE_KEY = "title";
		private static final String DESCRIPTION_KEY = "description";
		private static final String ID_KEY = "id";
		private static final String LARGE_IMAGE_KEY = "largeImage";
		private static final String MEDIUM_IMAGE_KEY = "mediumImage";
		private static final String SMALL_IMAGE_KEY = "smallImage";
		private static final String PHOTO_TIME_KEY = "photoTime";
		private static final String SOCIAL_INFO_KEY = "socialInfo";
		
		
		private String mPhotoTitle;
		private String mPhotoDescription;
		private String mPhotoId;
		private String mPhotoLargeImage;
		private String mPhotoMediumImage;
		private String mPhotoSmallImage;
		private long mPhotoTime;
		private SocialInfo mSocialInfo;
		
		public PhotosFeedItemDataImpl(JSONObject photoData) {
			mPhotoTitle = ParseUtils.getStringValueNotNull(photoData, TITLE_KEY);
			mPhotoDescription = ParseUtils.getStringValueNotNull(photoData, DESCRIPTION_KEY);
			mPhotoId = ParseUtils.getStringValueNotNull(photoData, ID_KEY);
			mPhotoLargeImage = ParseUtils.getStringValueNotNull(photoData, LARGE_IMAGE_KEY);
			mPhotoMediumImage = ParseUtils.getStringValueNotNull(photoData, MEDIUM_IMAGE_KEY);
			mPhotoSmallImage = ParseUtils.getStringValueNotNull(photoData, SMALL_IMAGE_KEY);
			// optLong yields 0 when photoTime is missing or cannot be read as a number.
			mPhotoTime = photoData.optLong(PHOTO_TIME_KEY, 0);
			// getJSONObject throws when socialInfo is absent or not an object, so mSocialInfo
			// stays null and getPhotoSocialInfo can return null.
			try {
				mSocialInfo = SocialInfo.build(photoData.getJSONObject(SOCIAL_INFO_KEY));
			} catch (JSONException e) {
				// social info is optional
			}
			
		}
		
		
		@Override
		public String getPhotoTitle() {
			return mPhotoTitle;
		}

		@Override
		public String getPhotoDescription() {
			return mPhotoDescription;
		}

		@Override
		public String getPhotoId() {
			return mPhotoId;
		}

		@Override
		public String getPhotoLargeImage() {
			return mPhotoLargeImage;
		}
		
		@Override
		public String getPhotoMediumImage() {
			return mPhotoMediumImage;
		}
		
		@Override
		public String getPhotoSmallImage() {
			return mPhotoSmallImage;
		}
		
		@Override
		public long getPhotoTime() {
			return mPhotoTime;
		}
		
		@Override
		public SocialInfo getPhotoSocialInfo() {
			return mSocialInfo;
		}
		
	}
	
	/**
	 * Fields are written directly by the enclosing feed and its response handler; on the
	 * constructor path mImageUrl stays null and mTotalPhotos stays 0.
	 */
	private static class PhotosAlbumHeaderImpl implements IPhotoHeader {

		private String mTitle;
		private String mDescription;
		private String mImageUrl;
		private String mAlbumDisplayName;
		private int mTotalPhotos = 0;
		
		@Override
		public String getAlbumName() {			
			return mTitle;
		}

		@Override
		public String getAlbumDescription() {			
			return mDescription;
		}

		@Override
		public String getCoverPhotoUrl() {
			return mImageUrl;
		}

		@Override
		public String getAlbumDisplayName() {
			return mAlbumDisplayName;
		}

		@Override
		public int getTotalPhotosNum() {
			return mTotalPhotos;
		}
		
	}

	public static class PhotosFeedImpl 
			extends PageFeedImpl<IPhotoHeader, IPhotosFeedItemData> 
			implements IPhotosFeedData {
		
		private static final String TYPE_KEY = "type";
		private static final String PARAMS_KEY = "params";
		private static final String PHOTOS_KEY = "photos";
		private static final String PARAM_EXTRA_INFO_KEY = "extraInfo"; 
		private static final String USER_NAME_KEY = "userName";
		private static final String DESCRIPTION_KEY = "description";
		private static final String ALBUM_NAME_KEY = "albumName";
		private static final String ALBUM_DISPLAY_NAME_KEY = "albumDisplayName";
		private static final String COVER_PHOTO_URL_KEY = "coverPhotoUrl";
		private static final String TOTAL_PHOTOS_KEY = "totalPhotos";
		private static final String OPEN_SEARCH_KEY =  "opeanSearch";
		private static final String TOTAL_RESULTS_KEY =  "TotalResults";
		private static final String PHOTOS_SERVICE_NAME = "CMS_PHOTOS_GET"; 
		
		/**
		 * Passed as the fallback when the feed JSON is read, and kept as is when that JSON is
		 * null.
		 */
		private String mUserName = "undefined";
		private String mType;		
		/**
		 * Never null once the constructor ends, which getParams relies on when it calls toString.
		 */
		private JSONObject mParams; //map of extra info arguments

		/**
		 * One handler for every PhotosFeedImpl, built on the first getResponseHandler call;
		 * parseResult reads only its arguments and constants, so sharing it works.
		 */
		private static IResponseHandler<IPhotoHeader, IPhotosFeedItemData> sParseHandler = null;
		
		public PhotosFeedImpl(JSONObject feedJson) {
			super(feedJson);			
			if (feedJson != null) {
				mType = ParseUtils.getStringValueNotNull(feedJson, TYPE_KEY);
				mUserName = ParseUtils.getStringValueNotNull(feedJson, USER_NAME_KEY, mUserName);
				mParams = feedJson.optJSONObject(PARAMS_KEY);
			}
			if (mParams == null) {
				mParams = new JSONObject();
			}
			
			PhotosAlbumHeaderImpl header = new PhotosAlbumHeaderImpl();
			header.mTitle = mTitle;					
			header.mDescription = ParseUtils.getStringValueNotNull(feedJson, DESCRIPTION_KEY, null);
			// The display name starts as the album title until a response supplies
			// albumDisplayName.
			header.mAlbumDisplayName = header.mTitle;
			mHeaderData = header;
		}

		@Override
		protected String getServiceMapKey() {
			return PHOTOS_SERVICE_NAME;
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			// extraInfo is sent as the JSON text of mParams, not as a nested object; with no
			// params it is the string {}.
			params.put(TYPE_KEY, mType);
			params.put(USER_NAME_KEY, mUserName);					
			params.put(PARAM_EXTRA_INFO_KEY, mParams.toString());
		}

		@Override
		public IResponseHandler<IPhotoHeader, IPhotosFeedItemData> getResponseHandler() {
			if(sParseHandler == null) {
				sParseHandler = new PageFeedImpl.IResponseHandler<IPhotoHeader, IPhotosFeedItemData>(){

					@Override
					protected Pair<IPhotoHeader, List<IPhotosFeedItemData>> parseResult(
							JSONObject result, IPhotoHeader previousHeader) {
						
						PhotosAlbumHeaderImpl header = new PhotosAlbumHeaderImpl();
					
						// Each header field prefers the response and otherwise keeps the previous
						// header's value, so previousHeader must be non-null because its getters
						// are called unconditionally.
						header.mTitle = ParseUtils.getStringValueNotNull(result, ALBUM_NAME_KEY, previousHeader.getAlbumName());						
						header.mDescription = ParseUtils.getStringValueNotNull(result, DESCRIPTION_KEY, previousHeader.getAlbumDescription());											
						// The display name falls back to the title just resolved, not to the
						// previous header's display name.
						header.mAlbumDisplayName = ParseUtils.getStringValueNotNull(result, ALBUM_DISPLAY_NAME_KEY, header.mTitle);
						header.mImageUrl = ParseUtils.getStringValueNotNull(result, COVER_PHOTO_URL_KEY, previousHeader.getCoverPhotoUrl());
						// The total is not carried over from the previous header. It is 0 when
						// absent, and opeanSearch.TotalResults overrides it. Example: totalPhotos
						// 40 with opeanSearch {TotalResults: 120} gives 120, while opeanSearch
						// without TotalResults keeps 40.
						header.mTotalPhotos = result.optInt(TOTAL_PHOTOS_KEY,0);
						
						JSONObject openSearch = result.optJSONObject(OPEN_SEARCH_KEY);
						if (openSearch != null) {
							header.mTotalPhotos = openSearch.optInt(TOTAL_RESULTS_KEY, header.mTotalPhotos); 
						}
						
 						// A response without a photos array yields a null list, while an empty
 						// array yields an empty list.
 						List<IPhotosFeedItemData> feedItemsList = null;
 						
 						JSONArray itemsJsonArray = result.optJSONArray(PHOTOS_KEY);
 						if (itemsJsonArray != null) {
							int itemsArrLen = itemsJsonArray.length();							
							feedItemsList = new ArrayList<IPhotosFeedItemData>();
							IPhotosFeedItemData newItemData;
							
							for(int i=0;i < itemsArrLen;i++){
								newItemData = new PhotosFeedItemDataImpl(itemsJsonArray.optJSONObject(i));
								feedItemsList.add(newItemData);
							}	
 						}						

						return new Pair<IPhotoHeader, List<IPhotosFeedItemData>>(header, feedItemsList);
					}					
				};
			}
			 return sParseHandler;
		}

		@Override
		public boolean isMissingData() {
			// Always reports that nothing is missing, whatever the feed has loaded.
			return false;
		}

		@Override
		protected IPageContent.IChannel createChannel() {
			// mPhotosCount stays -1 until a fetch made by getImage reports a header; mImages keeps
			// the last URL array passed to a callback.
			return new IPhotoChannel() {
				
				private int mPhotosCount = -1;
				private String[] mImages = null;
				
				@Override
				public String getTitle() {					
					return mTitle;
				}
				
				@Override
				public void getImage(final ImageCallback callback) {										
					// Up to six medium image URLs are taken, in order of preference, from items
					// already loaded in the feed, then from the array cached by an earlier call,
					// and only then from a fresh fetch. With 4 loaded items the callback gets 4
					// URLs; with 10 it gets the first 6.
					String[] images = null;
					int count = getFeedItemsCount();
					if (count > 0) {
						int realSize = count < 6 ? count : 6;
						images = new String[realSize];
						
						for (int i = 0; i < realSize; ++i) {
							images[i] = (getFeedItem(i).getPhotoMediumImage());
						}
						mImages = images;
					} else if (mImages != null) {
						images = mImages;
					}
					
					if (images != null) {
						callback.success(images);
					} else {
						// The fetch bypasses the cache, and its result replaces the cached array
						// and sets the photo total.
						getFeedItemsInner(new IPageFeedCallback<IPhotoHeader, IPhotosFeedItemData>() {
							
							@Override
							public void getFeedItemsResult(IPhotoHeader pageFeedHeaderData,
									List<IPhotosFeedItemData> feedItemsList, boolean hasMore,
									boolean success) {
								if (pageFeedHeaderData != null) {
									// Only this fetch path sets the count, so getTotalPhotosNum
									// stays -1 when images came from loaded items or the cache.
									mPhotosCount = pageFeedHeaderData.getTotalPhotosNum();
								}		
								
								String[] images = null;	
								if (feedItemsList != null) {
									int count = feedItemsList.size();		
									if (count > 0) {
										int realSize = count < 6 ? count : 6;											
										images = new String[realSize];
										
										for (int i = 0; i < realSize; ++i) {
											images[i] = feedItemsList.get(i).getPhotoMediumImage();
										}
									}

								}	
								
								// Assigned even when null, so an empty or failed fetch clears the
								// cache and the callback receives null.
								mImages = images;
								callback.success(images);
								
							}
						}, 0, 6, false, false, CacheMethod.NoCache);
					}
				}

				@Override
				public int getTotalPhotosNum() {
					return mPhotosCount;
				}				
			};
		}
		
	}

}
