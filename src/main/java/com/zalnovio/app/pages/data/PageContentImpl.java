package com.zalnovio.app.pages.data;

import android.text.TextUtils;

import com.zalnovio.app.ParseUtils;

import org.json.JSONObject;

/**
 * Defines an interface for a content object.
 * Each content object represents a tab within a page's content navigation (if the page type has a content navigation).<br />
 * This implementation only stores the conent's unique ID and title, and provides the tab object. There's no feed data.
 * This implementation is used to represent all page contents that do not have feed data in them (i.e. are not valid as an item).<br />
 * A content object can operate standalone - it's data and lifecycle is
 * independent from the page. It does not communicate in any way with a page
 * nor does it control it.<br />
 * Note that a content can be "restarted" multiple times, as this object
 * does not mantain the existence of any resources outside of it (i.e. a content can be retained by a view).
 */
public abstract class PageContentImpl implements IPageData.IPageContent {

	/** JSON tag: contents ID */
	protected static final String KEY_ID = "id";
	
	/** JSON tag: contents title */
	protected static final String KEY_TITLE = "title";
	
	/** JSON tag: custom translation data */
	private static final String KEY_TRANSLATION_OVERRIDE = "overrideTranslation";
	
	/** JSON tag: items array tag */
	protected static final String KEY_ITEMS_ARR = "items";
	
	/** The ID of the feeds */
	protected String mId;
	
	/** The title of the feed (channel) */
	protected String mTitle;
	
	/** The paging url to get the next items for the feed */
	protected String mPagingNextUrl;
	
	/** The channel implementation */
	protected IChannel mChannel;
	
	/** Unparsed custom translations object, as returned by the parser */
	private final JSONObject mCustomTranslation;
	
	/**
	 * Creates a new instance of the content data implementation.
	 * <b>Note</b> if <b>data</b> is <code>null</code> all the field
	 * returned from all the base class's methods are <b>null</b> as well.
	 * @param data the raw json page object to parse
	 */
	public PageContentImpl(JSONObject data) {
		// mCustomTranslation is final, so both branches must assign it exactly once. With null
		// data, the ID, title and translations all stay null.
		if (data != null){
			mId = ParseUtils.getStringValueNotNull(data, KEY_ID);
			mTitle = ParseUtils.getStringValueNotNull(data, KEY_TITLE);
			mCustomTranslation = data.optJSONObject(KEY_TRANSLATION_OVERRIDE);
		}
		else {
			mId = null;
			mTitle = null;
			mCustomTranslation = null;
		}
		
	}	
	
	@Override
	public final String getId() {
		return mId;
	}	
	
	@Override
	public final String getTitle() {
		return mTitle;
	}

	@Override
	public JSONObject getCustomTranslation() {
		return mCustomTranslation;
	}	
	
	/**
	 * Get the url for the channel's icon.<br />
	 * The base implementation returns <b>null</b> (default icon).
	 * @return the channel's icon, as a url
	 */
	protected String getChannelImageUrl() {
		// Returning null makes the channel report no image, so the default icon is used.
		return null;
	}
	
	/**
	 * Create the object that implements the channel interface response for representing this content's details
	 * @return the channel object
	 */
	protected IChannel createChannel() {
		return new IChannel() {				
			
			@Override
			public String getTitle() {
				// Qualified with PageContentImpl.this because the anonymous channel has its own
				// getTitle(). An unqualified call would call itself and never return.
				return PageContentImpl.this.getTitle();
			}
			
			@Override
			public void getImage(ImageCallback callback) {
				String channelIconUrl = getChannelImageUrl();
				// TextUtils.isEmpty treats both null and "" as no image, so the callback gets null
				// instead of an array holding an empty URL. The callback is always invoked,
				// synchronously, and must not be null.
				if (TextUtils.isEmpty(channelIconUrl)) {
					callback.success(null);
				}
				else {
					callback.success(new String[] {channelIconUrl});
				}
				
			}
		};
	}
	
	@Override
	public final IChannel getChannel() {
		// The channel is created once on first use and then reused. getChannel is final, so
		// subclasses change the channel through createChannel.
		if (mChannel == null) {
			mChannel = createChannel();			
		}
		return mChannel;
	}
}
