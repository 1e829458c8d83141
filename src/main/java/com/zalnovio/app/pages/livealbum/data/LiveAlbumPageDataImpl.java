/*
 * Parses the live album page from JSON. Each feed JSON becomes a LiveAlbumFeedImpl, whose items
 * become PhotoImpl objects holding a photo's id, title and image URL. Feeds get no built-in
 * navigation between them.
 */
package com.zalnovio.app.pages.livealbum.data;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.ItemsFeedImpl;

import org.json.JSONObject;

public class LiveAlbumPageDataImpl extends PageDataImpl<ILiveAlbumPageData.ILiveAlbumFeedData> implements ILiveAlbumPageData {

	public LiveAlbumPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	@Override
	protected ILiveAlbumFeedData buildContentData(JSONObject feedJson) {
		// A null feed JSON gives no feed at all rather than an empty one.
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

		/**
		 * The three strings are read once, so later changes to the JSON object are not seen.
		 */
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

	public static class LiveAlbumFeedImpl extends ItemsFeedImpl<ILiveAlbumFeedItemData> implements ILiveAlbumFeedData {

		public LiveAlbumFeedImpl(JSONObject feedJson) {
			// Item parsing is handed to ItemsFeedImpl together with this feed's fixed key string.
			super(feedJson, "CMS_LIVE_ALBUM_GET");
		}

		@Override
		protected ILiveAlbumFeedItemData buildItem(JSONObject itemJson) {
			return new PhotoImpl(itemJson);
		}
	}
}
