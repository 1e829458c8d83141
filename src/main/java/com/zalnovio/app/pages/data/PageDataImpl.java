package com.zalnovio.app.pages.data;

import com.zalnovio.app.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base implementation of a page data object.<br />
 * Each page has several global properties that correspond to the UI of the page, and
 * a list of data objects that represent the content of the page.
 * Depending on the page's type this list can be empty or have any number of content objects.<br />
 * This implementation does not define how the content data is retrieved and parsed.
 * All it does is implement a basic and simple way to capture the feed(s) data from the page data.
 */
public abstract class PageDataImpl<C extends IPageData.IPageContent> implements IPageData<C> {
	
	public static final int DEFAULT_LAYOUT = 0;
	
	//--- JSON KEYS ---

	/** JSON tag: general meta data tag */
	protected static final String KEY_META = "meta";	

	/** JSON tag: array of channel objects tag*/
	private static final String KEY_ARR_CHANNELS = "channels";
	/** JSON tag: array of feed objects tag*/
	private static final String KEY_ARR_FEEDS = "feeds";
	
	/** JSON tag: array of items tag*/
	private static final String KEY_ARR_ITEMS = "items";
	
	/** JSON tag: custom translation data */
	private static final String KEY_TRANSLATION_OVERRIDE = "overrideTranslation";
	
	/** JSON tag: orientation configuration tag */
	public static final String  KEY_ORIENTATION = "orientation";
	
	/** JSON tag: background image */
	private static final String BACKGROUND_IMAGE_KEY = "bgImage";
	
	/** JSON tag: selection type */
	private static final String FEEDS_SELECTION_TYPE_KEY = "selectionType";
	
	/** JSON tag: page layout*/
	private static final String LAYOUT_KEY = "layout";	
	
	/** JSON tag: page layout number */
	protected static final String PAGE_LAYOUT_KEY = "pageLayout";
	
	/** JSON tag: page id */
	private static final String ID_KEY = "id";
	
	/** JSON tag: page type */
	private static final String TYPE_KEY = "type";
	
	/** JSON tag: page label */
	private static final String LABEL_KEY = "label";
	
	/** JSON tag: page icon image */
	private static final String ICON_KEY = "icon";
	
	/** JSON tag: page sub type */
	private static final String SUB_TYPE_KEY = "subType";	
	
	//---------------------
	
	private String mId;
	
	private String mType;
	
	private String mPageSubType;

	private String mLabel;
	
	private String mIcon;
	
	private String mBGImage;
	
	private int mFeedNavigation;

	protected List<C> mContentItems;
	
	private JSONObject mCustomTranslation;
	
	private int mLayout;
	
	protected int mSelectedContent;
	
	private int mOrientationHandset;
	
	private int mOrientationTablet;
	
	private int mOrientationAms;
		
	/**
	 * Creates a new instance of the page data implementation.
	 * This implementation builds the feed data objects from the data of
	 * the <b>meta</b> data tag (if there is any)
	 * @param pageDataJson the raw json data of the page
	 */
	public PageDataImpl(JSONObject pageDataJson) {
		mId = ParseUtils.getStringValueNotNull(pageDataJson, ID_KEY);
		mType = ParseUtils.getStringValueNotNull(pageDataJson, TYPE_KEY);
		mPageSubType = ParseUtils.getStringValueNotNull(pageDataJson, SUB_TYPE_KEY);
		mLabel = ParseUtils.getStringValueNotNull(pageDataJson, LABEL_KEY);
		mIcon = ParseUtils.getStringValueNotNull(pageDataJson, ICON_KEY);	
		// This is also called during base construction, so overrides must return a value that does
		// not depend on subclass fields.
		mFeedNavigation = getDefaultFeedNavigation();
		mLayout = DEFAULT_LAYOUT;
		mSelectedContent = INVALID_INDEX;
		
		// pageDataJson is dereferenced here and must not be null. Without "meta" there are no
		// contents, so isMissingData() is true and the layout and navigation keep their defaults.
		final JSONObject metaJson = pageDataJson.optJSONObject(KEY_META);
		if (metaJson != null){
			final JSONArray feedsJsonArr = getFeedsArray(metaJson);
			final int feedsArrLen = feedsJsonArr.length();
			for (int i = 0; i < feedsArrLen; i++) {
				final JSONObject feedJson = feedsJsonArr.optJSONObject(i);
				// This runs from the base constructor, before any subclass field initializers, so
				// buildContentData overrides must not depend on subclass instance state. A null
				// result is skipped by addFeed, so content indexes can differ from JSON positions:
				// [obj, 5, obj] gives 2 contents.
				final C feedData = buildContentData(feedJson);
				addFeed(feedData);
			}
			mCustomTranslation = metaJson.optJSONObject(KEY_TRANSLATION_OVERRIDE);
			mLayout = metaJson.optInt(PAGE_LAYOUT_KEY, mLayout);
			// A negative "pageLayout" falls back to the default, so -3 becomes 0.
			if (mLayout < 0) mLayout = DEFAULT_LAYOUT;
			final JSONObject layoutObj = metaJson.optJSONObject(LAYOUT_KEY);
			if (layoutObj != null) {
				final JSONObject layoutMeta = layoutObj.optJSONObject(KEY_META);
				if (layoutMeta != null){
					// "selectionType" overrides the page type's default navigation only when
					// "layout" has its own "meta" object.
					mFeedNavigation = layoutMeta.optInt(FEEDS_SELECTION_TYPE_KEY, mFeedNavigation);
					mBGImage = ParseUtils.getStringValueNotNull(layoutMeta, BACKGROUND_IMAGE_KEY);					
					// Without layout meta the orientation fields keep the int default 0, which
					// equals ORIENTATION_NOT_SPECIFIED.
					mOrientationHandset = layoutMeta.optInt(KEY_ORIENTATION_HANDSET, ORIENTATION_NOT_SPECIFIED); 
					mOrientationTablet  = layoutMeta.optInt(KEY_ORIENTATION_TABLET, ORIENTATION_NOT_SPECIFIED);
					mOrientationAms  = layoutMeta.optInt(KEY_ORIENTATION, ORIENTATION_NOT_SPECIFIED);
				}
			}
		} 	
	}
	
	/**
	 * Create a new UI data object from a given source.
	 * This constructor does not copy the content(s) data, even if it does come from another data object.
	 * All contents data must be reloaded using the available API for data retrieval.<br />
	 * If <b>source</b> is <b>null</b> created object is empty (null id,type,label,icon, and no feed items). 
	 * @param source the source data object to copy UI data from.
	 */
	public PageDataImpl(IPageData source) {		
		if (source != null) {
			mId = source.getId();
			mType = source.getType();
			mPageSubType = source.getPageSubType();
			mLabel = source.getLabel();
			mIcon = source.getIcon();	
			mBGImage = source.getCustomBackground();
			mFeedNavigation = source.getContentsNavigation();
			mCustomTranslation = source.getCustomTranslation();
			mLayout = source.getLayout();
			mOrientationHandset = source.getOrientationHandset();
			mOrientationTablet = source.getOrientationTablet();
			// The source's orientation getters already apply the page-wide fallback, so the
			// handset and tablet values arrive resolved and no separate page-wide value is kept.
			// Contents are not copied: mContentItems stays null and mSelectedContent stays 0 until
			// getCurrentContentIndex resets it to INVALID_INDEX.
			mOrientationAms = ORIENTATION_NOT_SPECIFIED;
		}
	}
	
	protected static JSONArray getFeedsArray(JSONObject meta){
		JSONArray feedsArray = null;
		if (meta != null) {
			// Precedence is "items", then "channels", then "feeds". The choice depends on the key
			// being present: an "items" key that is not an array gives an empty array and does not
			// fall back to "channels".
			if (meta.has(KEY_ARR_ITEMS)){
				// Nested typed data
				feedsArray = meta.optJSONArray(KEY_ARR_ITEMS);
			}
			else if (meta.has(KEY_ARR_CHANNELS)) {
				// Channels data
				feedsArray = meta.optJSONArray(KEY_ARR_CHANNELS);
			}
			else {
				// Default
				feedsArray = meta.optJSONArray(KEY_ARR_FEEDS);
			}
		}
		// Never returns null, so callers can call length() without a check.
		if (feedsArray == null) {
			feedsArray = new JSONArray();
		}
		return feedsArray;
	}
	
	/**
	 * Add a new feed for the page's content.<br />
	 * Ignores <b>null</b> objects.
	 * @param feedData the new feed data to add
	 */
	protected void addFeed(C feedData) {
		if (feedData != null){
			if (mContentItems == null) {
				mContentItems = new ArrayList<C>();
			}
			mContentItems.add(feedData);
		}
	}
	
	/**
	 * Build an content data object for the given raw JSON data of a content, parsed from the CMS.
	 * Every page implements its own content object based on page type and {@link IPageContent} API.
	 * @param json the raw format (as received from CMS) of the features
	 * @return feed data object or <b>null</b>
	 * @see {@link IPageContent}
	 */
	protected abstract C buildContentData(JSONObject json);
	
	/**
	 * Defines the default content navigation type for the given page type
	 * @return navigation type, by default, {@link IPageData#FEED_NAVIGATION_PAGER}
	 */
	protected int getDefaultFeedNavigation() {
		return FEED_NAVIGATION_PAGER;
	}
	
	/**
	 * Get the identifier of the page
	 * @return the page's ID
	 */
	@Override
	public String getId() {
		return mId;
	}
		
	/**
	 * Get the type of the page as reported from the CMS
	 * @return the type of the page 
	 */
	@Override
	public String getType() {
		return mType;
	}
	
	/**
	 * Get the sub type of the page as reported from the CMS
	 * @return the sub type of the page 
	 */
	@Override
	public String getPageSubType() {
		return mPageSubType;
	}
	
	/**
	 * Get the label of the page as reported from the CMS
	 * @return the label of the page 
	 */
	@Override
	public String getLabel() {
		return mLabel;
	}
	
	@Override
	public String getIcon() {
		return mIcon;
	}
	
	@Override
	public boolean isMissingData() {
		// An empty list also counts as missing data, since subclasses can change the protected
		// list.
		return mContentItems == null || mContentItems.size() == 0;
	}
	
	@Override
	public int getNumberOfContents() {		
		// INVALID_INDEX doubles as the -1 "no contents" result that the interface documents.
		return mContentItems != null ? mContentItems.size() : INVALID_INDEX;
	}
	
	@Override
	public List<IPageContent.IChannel> getContentsTitle() {
		List<IPageContent.IChannel> channels = null;
		if (mContentItems != null) {
			channels = new ArrayList<IPageContent.IChannel>();
			for (C content : mContentItems) {				
				channels.add(content.getChannel());
			}			
		}		
		return channels;
	}
	
	@Override
	public C getContent(int index) {		
		return index >= 0 && mContentItems != null && mContentItems.size() > index ? mContentItems.get(index) : null;		
	}
	
	@Override
	public C getCurrentContent() {		
		return getContent(getCurrentContentIndex());		
	}

	@Override
	public int getCurrentContentIndex() {		
		// This getter also normalizes the selection: with no contents it becomes INVALID_INDEX,
		// and while unset with contents present it becomes the first one.
		if (mContentItems == null || mContentItems.size() == 0) {
			mSelectedContent = INVALID_INDEX;
		}
		else if (INVALID_INDEX == mSelectedContent) {
			// default to the first content
			mSelectedContent =  0;
		}
		
		return mSelectedContent;
	}
	
	@Override
	public void setCurrentContentIndex(int contentIndex) {
		// Out-of-range indexes leave the selection unchanged. With no content list the selection
		// is reset to INVALID_INDEX.
		if (mContentItems == null) {
			mSelectedContent = INVALID_INDEX; 
		}
		else if (contentIndex >= 0 && mContentItems.size() > contentIndex) {
			mSelectedContent = contentIndex;
		}
		
	}
	
	@Override
	public int getContentsNavigation(){
		return mFeedNavigation;
	}
	
	@Override
	public int getLayout() {
		return mLayout;
	}
	
	@Override
	public String getCustomBackground() {
		
		return mBGImage;
	}

	@Override
	public int getOrientationHandset() {
		// A device-specific value of 0 falls back to the page-wide "orientation". For example, a
		// handset value of 0 with a page-wide value of 2 gives landscape.
		return mOrientationHandset == ORIENTATION_NOT_SPECIFIED ? mOrientationAms : mOrientationHandset;
	}

	@Override
	public int getOrientationTablet() {
		return mOrientationTablet == ORIENTATION_NOT_SPECIFIED ? mOrientationAms : mOrientationTablet;		
	}
	
	@Override
	public JSONObject getCustomTranslation() {
		return mCustomTranslation;
	}	
}
