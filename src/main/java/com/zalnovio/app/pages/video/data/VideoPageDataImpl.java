/*
 * Turns a video page's JSON into feeds of video items and handles their paged loading.
 * VideoPageDataImpl builds one VideoFeedImpl per feed object, which reads the request URL and the
 * isOpenSearch flag from "params" and writes them back out in getParams for the video service key.
 * One static response handler, shared by every feed, turns each result into a new header (title
 * carried over, "total" as the count) and a list of VideoFeedItemDataImpl. The channel view shows
 * up to six thumbnails, taken from loaded items, the last cached array, or a fresh fetch, in that
 * order.
 */
package com.zalnovio.app.pages.video.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPageDataImpl extends PageDataImpl<IVideoPageData.IVideoFeedData>
										implements IVideoPageData {
	
	public VideoPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}
	
	@Override
	protected IVideoFeedData buildContentData(JSONObject feedJson) {
		// A null feedJson gives null rather than an empty feed.
		IVideoFeedData videoFeedData = null;
		
		if (feedJson!= null) {
			videoFeedData = new VideoFeedImpl(feedJson);
		}

		return videoFeedData;
	}

	@Override
	protected int getDefaultFeedNavigation() {
		return FEED_NAVIGATION_PAGER;
	}
	
	/**
	 * Read-only record of one video entry, filled once in the constructor from a single item
	 * object; its getters only return the parsed fields.
	 */
	private static class VideoFeedItemDataImpl implements IVideoFeedItemData {

		private String mId;
		private static final String ID_KEY = "id";
		private String mVideoImage;
		private String mVideoTitle;		
		private String mVideoDescription;
		private String mVideoUrl;
		private String mVideoDuration;
		private long mVideoTime;
		private int mVideoDurationInt;
		/**
		 * -1 means no view count; it only changes when info.stats.view is present.
		 */
		private int mVideoNumOfViews = -1;
		private SocialInfo mSocialInfo;
		private String mVideoUploader;
		
		
		public VideoFeedItemDataImpl(JSONObject videoData) {
			mId = ParseUtils.getStringValueNotNull(videoData, ID_KEY);
			mVideoImage = ParseUtils.getStringValueNotNull(videoData, "mediumThumbnail");
			mVideoTitle = ParseUtils.getStringValueNotNull(videoData, "title");
			mVideoDescription = ParseUtils.getStringValueNotNull(videoData, "description");
			// A missing duration becomes -1 and leaves mVideoDuration null, so callers can tell
			// "no duration" from a real "0:00".
			mVideoDurationInt = videoData.optInt("duration",-1);
			mVideoDuration = mVideoDurationInt < 0 ? null : secondsToString(mVideoDurationInt);
			// A missing time defaults to 0.
			mVideoTime = videoData.optLong("time",0);
			mVideoUrl = ParseUtils.getStringValueNotNull(videoData, "link");
			mVideoUploader = ParseUtils.getStringValueNotNull(videoData, "author");
			// stream.url is used only when "link" is blank; with no stream object the blank link
			// value is kept.
			if( Utils.Strings.isBlankString(mVideoUrl) ){
				JSONObject streamObj = videoData.optJSONObject("stream");
				if( streamObj != null ){
					mVideoUrl = ParseUtils.getStringValueNotNull(streamObj, "url");
				}
			}
			JSONObject info = videoData.optJSONObject("info");
			if (info != null) {
				JSONObject stats = info.optJSONObject("stats");
				if (stats != null) {
					// Both the info and stats levels must exist; a missing level or key leaves the
					// count at -1.
					mVideoNumOfViews = stats.optInt("view", -1);
				}
			}
			mSocialInfo = SocialInfo.build(videoData.optJSONObject("socialInfo"));
		}
		
		/**
		 * Splits whole seconds into minutes and two-digit seconds, e.g. 125 gives "2:05"; hours
		 * are not split out, so 3725 gives "62:05".
		 */
		public String secondsToString(int duration) {
			int minutes = duration / 60;
			int seconds = duration % 60;
			
			return (String.format("%d:%02d", minutes, seconds));
		}
		
		@Override
		public String getVideoImage() {
			return mVideoImage;
		}

		@Override
		public String getVideoTitle() {
			return mVideoTitle;
		}
		
		@Override
		public String getVideoDescription() {
			return mVideoDescription;
		}
		

		@Override
		public String getVideoUrl() {
			return mVideoUrl;
		}
		
		@Override
		public String getVideoDuration() {
			return mVideoDuration;
		}
		
		@Override
		public String getVideoUploader() {
			return mVideoUploader;
		}
		
		@Override
		public int getVideoDurationInt(){
			return mVideoDurationInt;
		}
		

		@Override
		public long getVideoTime() {
			return mVideoTime;
		}

		@Override
		public int getNumberOfViews() {
			return mVideoNumOfViews;
		}

		@Override
		public SocialInfo getSocialInfo() {
			return mSocialInfo;
		}

		@Override
		public String getId() {
			return mId;
		}
	
	}
	
	/**
	 * Has no setters; the enclosing class writes its fields directly.
	 */
	private static class VideoFeedHeader implements IVideoHeader {

		private int mNumberOfVideo;
		private String mTitle;
		
		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public int getNumberOfVideos() {
			return mNumberOfVideo;
		}

	}
	
	public static class VideoFeedImpl extends PageFeedImpl<IVideoHeader, IVideoFeedItemData>
					implements IVideoFeedData {
		
		private static final String VIDEO_SERVICE_NAME = "CMS_MEDIA_VIDEO_GET";
		
		private static final String PARAM_PARAMS = "params";
		private String mUrl;

		private static final String PARAM_URL = "url";
		/**
		 * Read from params.params.isOpenSearch; stays false when either object or the key is
		 * missing.
		 */
		private boolean mIsOpenSearch;

		/**
		 * Static and created lazily, so every VideoFeedImpl returns the same handler; it keeps no
		 * per-feed state and takes the title from the header it is given.
		 */
		private static IResponseHandler<IVideoHeader, IVideoFeedItemData>
				sParseHandler = null;;
		
		public VideoFeedImpl(JSONObject pageJson)
		{
			super(pageJson);
			JSONObject params = pageJson.optJSONObject("params");
			if (params != null) {
				mUrl = ParseUtils.getStringValueNotNull(params, "url");
				JSONObject p_params = params.optJSONObject(PARAM_PARAMS);
				if (p_params != null) {
					mIsOpenSearch = p_params.optBoolean("isOpenSearch");
				}
				
			} 
			// The first header takes the feed title set by the base constructor and a count of 0
			// until a response supplies "total".
			VideoFeedHeader header = new VideoFeedHeader();
			header.mTitle = mTitle;
			header.mNumberOfVideo = 0;
			mHeaderData = header;
		}
		
		@Override
		protected String getServiceMapKey() {
			return VIDEO_SERVICE_NAME;
		}

		@Override
		protected void getParams(JSONObject paramsData) throws JSONException{
			paramsData.put("deviceType", 2);
			paramsData.put(PARAM_URL, mUrl);
			JSONObject p_params = new JSONObject();
			p_params.put("isOpenSearch", mIsOpenSearch);
			// The inner params are sent as a JSON string, not as a nested object.
			paramsData.put(PARAM_PARAMS, p_params.toString());

		}

		
		@Override
		public IResponseHandler<IVideoHeader, IVideoFeedItemData> getResponseHandler() {
			if (sParseHandler == null) {
				sParseHandler = new IResponseHandler<
						IVideoPageData.IVideoHeader,
						IVideoPageData.IVideoFeedItemData>() {

					@Override
					protected Pair<IVideoHeader, List<IVideoFeedItemData>> parseResult(
							JSONObject result, IVideoHeader previousHeader) {
						
						VideoFeedHeader header = new VideoFeedHeader();
						header.mTitle = previousHeader.getTitle();
						// A missing "total" gives 0, which makes isResponsePagingValid return
						// false.
						header.mNumberOfVideo = result.optInt("total", 0);
						
						
						// A missing "items" key leaves the list null, while an empty array gives
						// an empty list.
						List<IVideoFeedItemData> feedItemsList = null;
						JSONArray itemsJsonArray = result.optJSONArray("items");
						if (itemsJsonArray != null) {
							int itemsArrLen = itemsJsonArray.length();
							feedItemsList = new LinkedList<IVideoPageData.IVideoFeedItemData>();
							for (int i =0; i < itemsArrLen; i++) {
								IVideoFeedItemData newItemData = new VideoFeedItemDataImpl(itemsJsonArray.optJSONObject(i));
								feedItemsList.add(newItemData);								
							}
						}
						
						return new Pair<IVideoHeader, List<IVideoFeedItemData>>(header, feedItemsList);
					}

					@Override
					protected boolean isResponsePagingValid(IVideoHeader header,
							List<IVideoFeedItemData> items) {
						// More pages are reported only when this response has items and the total
						// is larger than this page's size, e.g. total 40 with 20 items gives true,
						// total 20 with 20 items gives false.
						return items != null && items.size() != 0 &&
								header.getNumberOfVideos() > items.size();
					}
				};
			}
			return sParseHandler;
		}

		@Override
		protected IPageData.IPageContent.IChannel createChannel() {
			return new IPageData.IPageContent.IChannel() {
				
				// The last thumbnail array built, reused when the feed has no loaded items.
				private String[] mImages = null;
				
				@Override
				public String getTitle() {
					return mTitle;
				}
				
				@Override
				public void getImage(final ImageCallback callback) {
					// Caps thumbnails at six: 10 items give the first 6, 3 items give 3.
					final int MAX_SIZE = 6;
					
					String[] result = null;
					int count = getFeedItemsCount();
					if( count > 0){
						int realSize = (count < MAX_SIZE) ? count : MAX_SIZE;
						result = new String[realSize];
						
						for( int i = 0; i < realSize; i++){
							result[i] = getFeedItem(i).getVideoImage();
						}
						
						// Refreshes the cache each time items are loaded, so later calls with an
						// empty feed still have images.
						mImages = result;
					}
					else if( mImages != null ){
						result = mImages;
					}
					
					if( result != null ){
						callback.success(result);
						return;
					}
					
					// With no items and no cache, fetches without cache and builds the same capped
					// array; a null or empty list calls success with null and also resets mImages
					// to null.
					getFeedItemsInner(new IPageFeedCallback<IVideoHeader, IVideoFeedItemData>() {
						
						@Override
						public void getFeedItemsResult(
								IVideoHeader pageFeedHeaderData, List<IVideoFeedItemData> feedItemsList, 
								boolean hasMore, boolean success) {
							
							String[] result = null;
							if(feedItemsList != null ) {
								int count = feedItemsList.size();
								if( count > 0){
									int realSize = (count < MAX_SIZE) ? count : MAX_SIZE;
									result = new String[realSize];
									
									for( int i = 0; i < realSize; i++){
										result[i] = feedItemsList.get(i).getVideoImage();
									}
								}
							}
							mImages = result;

							callback.success(result);
						}
					}, 0, 1, false, false, CacheMethod.NoCache);
				}
			};
		}
		
		@Override
		public boolean isMissingData() {
			return false;
		}

	}

}
