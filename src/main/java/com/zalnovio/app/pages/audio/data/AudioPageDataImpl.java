/*
 * Turns audio page JSON into feeds (albums), album headers and track items. Each AudioFeedImpl
 * reads "params" and its "url" from its JSON, builds a cover-image URL through the service-map
 * entry for media art, and seeds a header with the title and that image. Fetches use the audio
 * service key with the url and params. One shared response handler builds a new header, keeping
 * earlier values for empty fields, and turns "items" into item objects. buildContentData yields
 * null for null JSON.
 */
package com.zalnovio.app.pages.audio.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPageDataImpl extends PageDataImpl<IAudioPageData.IAudioFeedData> implements IAudioPageData  {
	
	public AudioPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}
	
	/**
	 * These two keys are used both to read the album's params and to build the media-art request
	 * params.
	 */
	private static final String ALBUM_URL_KEY = "url";
	private static final String FEED_PARAMS_KEY = "params";
	
	/**
	 * Fields are assigned directly by the enclosing class; the getters only read them.
	 */
	private static class AudioFeedHeaderImpl implements IAudioFeedHeader {
		
		private String mTitle = null;
		private String mDescription = null;
		private String mImageUrl = null;
		private String mAuthor = null;
		
		public AudioFeedHeaderImpl() {
			
		}

		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public String getImageUrl() {
			return mImageUrl;
		}
		
		@Override
		public String getAuthor() {
			return mAuthor;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}
	}
	
	private static class AudioFeedItemDataImpl implements IAudioFeedItemData {

		private String mTitle = null;
		private String mDescription = null;
		private String mBuyLink = null;
		private String mLink = null;
		public String mId;

		private String mThumbnailLarge = null;
		private String mThumbnailMedium = null;
		private String mThumbnailSmall = null;

		private SocialInfo mSocial = null;
		
		/**
		 * The item's position in the response's "items" array.
		 */
		private int mIndex;
		
		
		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public String getLink() {
			return mLink;
		}

		@Override
		public String getBuyLink() {
			return mBuyLink;
		}
		
		@Override
		public String getTrackImage() {
			// Large wins over medium, and medium wins over small. For example, large "" and medium
			// "m" return "m". If both large and medium are blank, small is returned even when it
			// is blank too.
			String thumbnail = mThumbnailSmall;
			if(!Utils.Strings.isBlankString(mThumbnailLarge)) {
				thumbnail = mThumbnailLarge;
			}
			else if(!Utils.Strings.isBlankString(mThumbnailMedium)) {
				thumbnail = mThumbnailMedium;
			}
			
			return thumbnail;
		}

		@Override
		public SocialInfo getSocialInfo() {
			return mSocial;
		}

		@Override
		public int getIndex() {
			return mIndex;
		}

		@Override
		public String getId() {
			return mId;
		}
		
	}
	
	public static class AudioFeedImpl extends PageFeedImpl<IAudioFeedHeader, IAudioFeedItemData> implements IAudioFeedData {
		
		private static final String KEY_ITEM_STREAM_URL = "url";
		private static final String KEY_FEED_AUTHOR = "author";
		private static final String KEY_DESCRIPTION = "description";
		private static final String KEY_IMG_URL = "imageUrl";
		
		private static final String KEY_ITEM_STREAM = "stream";
		private static final String KEY_ITEM_PURCHASE = "purchase";
		private static final String KEY_ITEM_PURCHASE_METHODS = "methods";
		private static final String KEY_ITEM_PURCHASE_URL = "url";
		private static final String KEY_ITEM_SOCIAL_INFO = "socialInfo";
		
		private static final String KEY_ITEM_THUMBNAIL_SMALL = "smallThumbnail";
		private static final String KEY_ITEM_THUMBNAIL_MEDIUM = "mediumThumbnail";
		private static final String KEY_ITEM_THUMBNAIL_LARGE = "largeThumbnail";
		
		private static final String MEDIA_AUDIO_GET_SERVICE_NAME = "CMS_MEDIA_AUDIO_GET";
		private static final String PARAM_ALBUM_URL = "url";
		private static final String PARAM_PARAMS = "params";
		/**
		 * Created lazily and shared by all AudioFeedImpl instances. It captures the instance that
		 * first created it, but parseItem reads no instance fields, so the results do not depend
		 * on which feed that was.
		 */
		private static PageFeedImpl.IResponseHandler<IAudioFeedHeader, IAudioFeedItemData> sParseHandler = null;

		private JSONObject mParams;
		private String mUrl;
		private String mImageUrl;
		
		/**
		 * With null JSON, mParams, mUrl and mImageUrl all stay null, and only the header is built.
		 */
		public AudioFeedImpl(JSONObject albumJson) {
			super(albumJson);
			String imageUrl = null;
			if(albumJson != null) {
				mParams = albumJson.optJSONObject(FEED_PARAMS_KEY);
				mUrl = ParseUtils.getStringValueNotNull(
						mParams, ALBUM_URL_KEY);
				//Generate Image URL
				JSONObject mediaArtParams = new JSONObject();
				try {
					mediaArtParams.put(ALBUM_URL_KEY, mUrl);
					// "params" is stored as the literal string "{}", not as a JSON object.
					mediaArtParams.put(FEED_PARAMS_KEY, "{}");
				} catch (JSONException e) {
				}
				
				IServiceMap.IServiceMapEntry smEntry = 
						Injector.getInstance().inject(IServiceMap.class).getServiceEntry("CMS_MEDIA_ART_GET");
				// The image URL is generated from the media-art service URL and the params built
				// above.
				imageUrl = UrlGenerator.getInstance().generateUrl(smEntry.getUrl(), mediaArtParams);
				
			}
			mImageUrl = imageUrl;

			AudioFeedHeaderImpl header = new AudioFeedHeaderImpl();
			// mTitle is the inherited title, read after the super constructor has run. Author and
			// description remain null in this seed header.
			header.mTitle = mTitle;
			header.mImageUrl = mImageUrl;
			mHeaderData = header;
		}

		@Override
		protected String getServiceMapKey() {
			return MEDIA_AUDIO_GET_SERVICE_NAME;
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			params.put(PARAM_ALBUM_URL, mUrl);
			// The params object is sent serialized as a string.
			params.put(PARAM_PARAMS, mParams.toString());
		}
		
		@Override
		public IResponseHandler<IAudioFeedHeader, IAudioFeedItemData> getResponseHandler() {
			if(sParseHandler == null) {
				sParseHandler = new IResponseHandler<IAudioPageData.IAudioFeedHeader, IAudioPageData.IAudioFeedItemData>() {

					@Override
					protected Pair<IAudioFeedHeader, List<IAudioFeedItemData>> parseResult(
							JSONObject result, IAudioFeedHeader previousHeader) {
						
						JSONArray itemsJsonArr;
						
						AudioFeedHeaderImpl header = new AudioFeedHeaderImpl();
						// Each header field takes the response value when it is not empty, and
						// otherwise keeps the previous header's value. For example, a response
						// without "author" keeps the earlier author. Only the title is trimmed.
						header.mTitle = ParseUtils.getStringValueNotEmpty(
								result, "title", previousHeader.getTitle()).trim();
						header.mImageUrl = ParseUtils.getStringValueNotEmpty(
								result, KEY_IMG_URL, previousHeader.getImageUrl());
						header.mAuthor = ParseUtils.getStringValueNotEmpty(
								result, KEY_FEED_AUTHOR, previousHeader.getAuthor());
						header.mDescription = ParseUtils.getStringValueNotEmpty(
								result, KEY_DESCRIPTION, previousHeader.getDescription());
						
						itemsJsonArr = result.optJSONArray("items");
						List<IAudioFeedItemData> feedItemsList = null;
						// A missing or non-array "items" leaves the list null rather than empty.
						if(itemsJsonArr != null) {
							int itemsArrLen = itemsJsonArr.length();
							feedItemsList = new LinkedList<IAudioFeedItemData>();
							for(int i = 0; i < itemsArrLen; ++i) {
								// An entry that is not an object gives optJSONObject null.
								// parseItem then returns an item whose fields are all null and
								// whose index is 0.
								IAudioFeedItemData newItemData =
										parseItem(itemsJsonArr.optJSONObject(i), header.getTitle(), i);
								feedItemsList.add(newItemData);
							}
						}
						return new Pair<IAudioPageData.IAudioFeedHeader, List<IAudioPageData.IAudioFeedItemData>>(header, feedItemsList);
					}
					
				};
			}
			return sParseHandler;
		}

		@Override
		public boolean isMissingData() {
			// Always false for audio feeds.
			return false;
		}

		@Override
		protected String getChannelImageUrl() {
			return mImageUrl;
		}

		private IAudioFeedItemData parseItem(JSONObject itemJson, String feedTitle,
				int index) {
			AudioFeedItemDataImpl parsedItem = new AudioFeedItemDataImpl();
			if(itemJson != null) {
				parsedItem.mId = ParseUtils.getStringValueNotNull(itemJson, "id");
				// An item without a title takes the feed's title.
				parsedItem.mTitle = ParseUtils.getStringValueNotNull(itemJson, "title", feedTitle);
				parsedItem.mDescription = ParseUtils.getStringValueNotNull(itemJson, KEY_DESCRIPTION);
				JSONObject stream = itemJson.optJSONObject(KEY_ITEM_STREAM);
				// The playable link comes only from stream.url. Without a "stream" object it stays
				// null.
				if(stream != null)
					parsedItem.mLink = ParseUtils.getStringValueNotNull(stream, KEY_ITEM_STREAM_URL);
				
				parsedItem.mThumbnailLarge = ParseUtils.getStringValueNotNull(itemJson, KEY_ITEM_THUMBNAIL_LARGE);
				parsedItem.mThumbnailMedium = ParseUtils.getStringValueNotNull(itemJson, KEY_ITEM_THUMBNAIL_MEDIUM);
				parsedItem.mThumbnailSmall = ParseUtils.getStringValueNotNull(itemJson, KEY_ITEM_THUMBNAIL_SMALL);
				
				parsedItem.mIndex = index;
				JSONObject shareInfoJson = itemJson.optJSONObject(KEY_ITEM_SOCIAL_INFO);
				if(shareInfoJson != null) {
					parsedItem.mSocial = SocialInfo.build(shareInfoJson);
				}
				//Purchase link
				parsedItem.mBuyLink = null;
				
				JSONObject purchase = itemJson.optJSONObject(KEY_ITEM_PURCHASE);
				if(purchase != null) {
					JSONArray purchaseMethods = purchase.optJSONArray(KEY_ITEM_PURCHASE_METHODS);
					if(purchaseMethods != null) {
						if(purchaseMethods.length() > 0) {
							JSONObject firstMethod  = purchaseMethods.optJSONObject(0);
							if(firstMethod != null) {
								String url = ParseUtils.getStringValueNotNull(firstMethod, KEY_ITEM_PURCHASE_URL);
								parsedItem.mBuyLink = UrlGenerator.getInstance().generateUrl(url, null);
							}
						}
					}
				}
					
			}
			return parsedItem;
		}
		
	}

	@Override
	protected IAudioFeedData buildContentData(JSONObject feedJson) {
		// Null feed JSON produces no feed object at all.
		return (feedJson != null) ? new AudioFeedImpl(feedJson) : null;
	}

	@Override
	protected int getDefaultFeedNavigation() {
		return FEED_NAVIGATION_NONE;
	}
	
	
}
