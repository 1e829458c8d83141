/*
 * Turns the events page JSON into read-only event models and into feeds that can fetch event
 * items. Each feed object in the page carries optional params (type and id) and a list of views,
 * and every view becomes one feed that keeps those params. When a feed requests data, it sends the
 * params together with its own since, until and extra info values to the events service. A single
 * shared handler parses the reply into items with venue, times, owner, ticket link and social
 * info. The nested model classes have no setters: the parsing code writes their private fields
 * directly.
 */
package com.zalnovio.app.pages.events.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsPageDataImpl extends PageDataImpl<IEventsPageData.IEventsFeedData> implements IEventsPageData {

	private static final String KEY_VIEWS = "views"; //$NON-NLS-1$
	private static final String KEY_PARAMS = "params"; //$NON-NLS-1$
	private static final String KEY_TYPE = "type"; //$NON-NLS-1$
	private static final String KEY_ID = "id"; //$NON-NLS-1$

	private static final String TAG = EventsPageDataImpl.class.getSimpleName();
	
	public EventsPageDataImpl(JSONObject uiObject) {
		super(uiObject);
	}
	
	@Override
	protected IEventsFeedData buildContentData(JSONObject feedObject) {
		// These defaults are kept when the feed object has no params object, so every feed built
		// below then gets a null id and type -1.
		String itemId = null;
		int itemType = -1;
		//go over all the feeds and build the feeds data
		JSONObject params =	feedObject.optJSONObject(KEY_PARAMS);
		if (params != null) {
			itemType = params.optInt(KEY_TYPE, -1);
			itemId = ParseUtils.getStringValueNotNull(params, KEY_ID);
		}
		
		// Each view object becomes its own feed sharing this feed object's id and type; array
		// entries that are not JSON objects are skipped.
		JSONArray views = feedObject.optJSONArray(KEY_VIEWS);
		if (views != null) {
			int viewsLen = views.length();
			for (int j = 0; j < viewsLen; j++) {
				JSONObject viewJson = views.optJSONObject(j);
				if (viewJson != null) {
					EventsFeedImpl feedData = new EventsFeedImpl(viewJson);
					// The id and type must be set before the feed is used, because getParams sends
					// them with every request.
					feedData.mId = itemId;
					feedData.mType = itemType;
					addFeed(feedData);
				}
			}
		}
		// Feeds are handed over through addFeed inside the loop, and the method itself returns
		// null.
		return null;
	}
	
	private static class OwnerImpl implements IOwner {

		private String mId;
		private String mImageUrl;
		private String mName;
		
		@Override
		public String getId() {
			return mId;
		}

		@Override
		public String getImageUrl() {
			return mImageUrl;
		}

		@Override
		public String getName() {
			return mName;
		}
	};
	
	private static class EventTimeImpl implements IEventTime {

		private long mStartTime;
		private long mEndTime;
		
		private EventHour mStartHour;
		private EventHour mEndHour;

		@Override
		public long getStartTime() {
			return mStartTime;
		}

		@Override
		public long getEndTime() {
			return mEndTime;
		}

		@Override
		public EventHour getStartLocal() {
			return mStartHour;
		}

		@Override
		public EventHour getEndLocal() {
			return mEndHour;
		}
	};
	
	private static class VenueImpl implements IVenue {

		private String mCity;
		private String mCountry;
		private String mState;
		private String mStreet;
		private double mLat;
		private double mLon;

		@Override
		public String getCity() {
			return mCity;
		}

		@Override
		public String getCountry() {
			return mCountry;
		}

		@Override
		public String getState() {
			return mState;
		}

		@Override
		public String getStreet() {
			return mStreet;
		}

		@Override
		public double getLat() {
			return mLat;
		}

		@Override
		public double getLon() {
			return mLon;
		}
		
		@Override
		public boolean hasGPSMapLocation() {
			// Zero counts as missing, so a point lying exactly on the equator or the prime
			// meridian reports no map location.
			return (mLat != 0 && mLon != 0);
		}
	};

	private static class EventsFeedItemDataImpl implements IEventsFeedItemData {

		private String mId;
		private String mTitle;
		private String mDescription;
		private String mHTMLDescription;
		private String mImage;
		private String mLocation;
		private String mTicketUrl;
		/**
		 * Local start time of the first entry in mTimes; it stays 0 when there are no times or
		 * that entry has no start object.
		 */
		private long mEventTime;
		private boolean mAllDayEvent;

		private SocialInfo mSocialInfo;
		private IOwner mOwner;		
		private IVenue mVenue;
		/**
		 * Null rather than empty when the item has no times array or the array is empty.
		 */
		private List<IEventTime> mTimes;

		@Override
		public boolean isAllDayEvent() {
			return mAllDayEvent;
		}

		@Override
		public long getTime() {
			return mEventTime;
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
		public String getDecoratedDescription() {
			return mHTMLDescription;
		}

		@Override
		public String getImageUrl() {
			return mImage;
		}

		@Override
		public String getLocation() {
			return mLocation;
		}

		@Override
		public List<IEventTime> getTimes() {
			return mTimes;
		}

		@Override
		public IVenue getVenue() {
			return mVenue;
		}

		@Override
		public SocialInfo getSocialInfo() {
			return mSocialInfo;
		}

		@Override
		public IOwner getOwner() {
			return mOwner;
		}
		
		@Override
		public String toString() {
			// The title is the string form, so lists or logs that print an item show its title.
			return getTitle();
		}

		@Override
		public String getTicketUrl() {
			return mTicketUrl;
		}

		@Override
		public String getId() {
			return mId;
		}
	};
	
	/**
	 * One feed per page view; it holds the request window and parses the event items the service
	 * returns.
	 */
	private static class EventsFeedImpl 
	extends PageFeedImpl<Void, IEventsFeedItemData> implements IEventsFeedData {

		private static final String KEY_CITY = "city"; //$NON-NLS-1$
		private static final String KEY_COUNTRY = "country"; //$NON-NLS-1$
		private static final String KEY_SINCE = "since"; //$NON-NLS-1$
		private static final String KEY_UNTIL = "until"; //$NON-NLS-1$
		private static final String KEY_ID = "id"; //$NON-NLS-1$
		private static final String KEY_TITLE = "title"; //$NON-NLS-1$
		private static final String KEY_DESCRIPTION = "description"; //$NON-NLS-1$
		private static final String KEY_DESCRIPTION_PLAIN_TEXT = "descriptionPlainText"; //$NON-NLS-1$
		private static final String KEY_IMAGE_URL = "imageUrl"; //$NON-NLS-1$
		private static final String KEY_TICKET_URL = "ticketUrl"; //$NON-NLS-1$
		private static final String KEY_LOCATION = "location"; //$NON-NLS-1$
		private static final String KEY_VENUE = "venue"; //$NON-NLS-1$
		private static final String KEY_TIMES = "times"; //$NON-NLS-1$
		private static final String KEY_IS_ALL_DAY_EVENT = "isAllDayEvent"; //$NON-NLS-1$
		
		private static final String KEY_START_TIME = "startTime"; //$NON-NLS-1$
		private static final String KEY_END_TIME = "endTime"; //$NON-NLS-1$
		
		private static final String KEY_START = "start"; //$NON-NLS-1$
		private static final String KEY_END = "end"; //$NON-NLS-1$
		private static final String KEY_LOCAL_TIME = "localTime"; //$NON-NLS-1$ 
		private static final String KEY_TIME_ZONE_OFFSET = "timeZoneOffset"; //$NON-NLS-1$
		
		private static final String KEY_STREET = "street"; //$NON-NLS-1$
		private static final String KEY_STATE = "state"; //$NON-NLS-1$
		private static final String KEY_LAT = "lat"; //$NON-NLS-1$
		private static final String KEY_LONG = "long"; //$NON-NLS-1$
		
		private static final String KEY_OWNER = "owner"; //$NON-NLS-1$
		private static final String KEY_NAME = "name"; //$NON-NLS-1$
		
		private static final String KEY_META = "meta"; //$NON-NLS-1$
		private static final String KEY_SOCIAL_INFO = "socialInfo"; //$NON-NLS-1$
		
		private static final String KEY_EXTRA_INFO = "extraInfo"; //$NON-NLS-1$
		
		private static final String EVENTS_SERVICE_NAME = "CMS_CALENDAR_GET";
		
		private String mId;
		private int mType;
		private String mSince;
		private String mUntil;
		private JSONObject mExtraInfo;
		
		/**
		 * Since, until and extra info come from the view JSON, and mExtraInfo is replaced by an
		 * empty object when missing, so getParams always has an object to serialize.
		 */
		public EventsFeedImpl(JSONObject response) {
			super(response);
			if (response != null) {
				mSince = ParseUtils.getStringValueNotNull(response, KEY_SINCE, null);
				mUntil = ParseUtils.getStringValueNotNull(response, KEY_UNTIL, null);
				mExtraInfo = response.optJSONObject(KEY_EXTRA_INFO);
			}
			if (mExtraInfo == null) {
				mExtraInfo = new JSONObject();
			}
		}

		/**
		 * Builds one item from an entry of the response's items array, or returns null for a null
		 * entry so the caller can drop it.
		 */
		private static IEventsFeedItemData parseItem(JSONObject itemJson) {
			EventsFeedItemDataImpl item = null;
			if (itemJson != null) {
				item = new EventsFeedItemDataImpl();
				item.mId = ParseUtils.getStringValueNotNull(itemJson, KEY_ID);
				item.mTitle = ParseUtils.getStringValueNotNull(itemJson, KEY_TITLE);
				// The plain-text field feeds getDescription, while the raw description field feeds
				// getDecoratedDescription.
				item.mDescription = ParseUtils.getStringValueNotNull(itemJson, KEY_DESCRIPTION_PLAIN_TEXT);
				item.mHTMLDescription = ParseUtils.getStringValueNotNull(itemJson, KEY_DESCRIPTION);
				item.mImage = ParseUtils.getStringValueNotNull(itemJson, KEY_IMAGE_URL);
				item.mLocation = ParseUtils.getStringValueNotNull(itemJson, KEY_LOCATION);
				item.mVenue = parseVenue(itemJson.optJSONObject(KEY_VENUE));
				item.mAllDayEvent = itemJson.optBoolean(KEY_IS_ALL_DAY_EVENT, false);
				item.mTimes = parseTimes(itemJson.optJSONArray(KEY_TIMES));
				// Only the first time entry sets the item's sort/display time; later entries are
				// reachable only through getTimes.
				if (item.mTimes != null && item.mTimes.size() > 0) {
					IEventTime timeEvent = item.mTimes.get(0);
					if(timeEvent.getStartLocal() != null){
						item.mEventTime = timeEvent.getStartLocal().getLocalTime();
					}
				}
				// The ticket link sits inside the meta object, not at the item's top level.
				item.mTicketUrl = parseTicketUrl(itemJson.optJSONObject(KEY_META));
				item.mOwner = parseOwner(itemJson.optJSONObject(KEY_OWNER));
				item.mSocialInfo = SocialInfo.build(itemJson.optJSONObject(KEY_SOCIAL_INFO));
			}
			
			return item;
		}

		private static String parseTicketUrl(JSONObject jsonObject) {
			String ticketUrl = null;
			if (jsonObject != null) {
				ticketUrl = ParseUtils.getStringValueNotNull(jsonObject, KEY_TICKET_URL);
			}
			return ticketUrl;
		}

		private static IOwner parseOwner(JSONObject ownerObject) {
			OwnerImpl ownerIns = null;
			
			if(ownerObject != null) {
				ownerIns = new OwnerImpl();
				ownerIns.mId = ParseUtils.getStringValueNotNull(ownerObject, KEY_ID);
				ownerIns.mImageUrl = ParseUtils.getStringValueNotNull(ownerObject, KEY_IMAGE_URL);
				ownerIns.mName = ParseUtils.getStringValueNotNull(ownerObject, KEY_NAME);
			}
			
			return ownerIns;
		}

		/**
		 * Each object in the array becomes one EventTimeImpl; entries that are not objects are
		 * skipped, so the list can be shorter than the array.
		 */
		private static List<IEventTime> parseTimes(JSONArray timesArray) {
			
			List<IEventTime> timesList = null; 
			
			if(timesArray != null) {
				int length = timesArray.length();
				
				if(length > 0) {
					timesList = new ArrayList<IEventTime>();
					
					for (int index = 0; index < length; index++) {
						JSONObject data = timesArray.optJSONObject(index);
						if(data != null) {
							EventTimeImpl timeIns = new EventTimeImpl();
							
							// A missing startTime or endTime reads as 0, and fixTime leaves 0
							// unchanged, so such an entry keeps 0.
							timeIns.mStartTime = fixTime(data.optLong(KEY_START_TIME, 0));
							timeIns.mEndTime = fixTime(data.optLong(KEY_END_TIME, 0));
							
							JSONObject time = data.optJSONObject(KEY_START);
							if(time != null) {
								// The value -1 marks an absent localTime, and then no start hour
								// is set; a missing offset defaults to 0.
								long localTime = time.optLong(KEY_LOCAL_TIME, -1);
								int timeOffset = time.optInt(KEY_TIME_ZONE_OFFSET, 0);
								if(localTime != -1)
									timeIns.mStartHour = new IEventTime.EventHour(fixTime(localTime), timeOffset);
							}
							time = data.optJSONObject(KEY_END);
							if(time != null) {
								long localTime = time.optLong(KEY_LOCAL_TIME, -1);
								int timeOffset = time.optInt(KEY_TIME_ZONE_OFFSET, 0);
								if(localTime != -1)
									timeIns.mEndHour = new IEventTime.EventHour(fixTime(localTime),timeOffset);
							}
							
							timesList.add(timeIns);
						}
					}
				}
			}
			
			return timesList;
		}
		
		/**
		 * Treats a positive value as seconds, turns it into milliseconds and subtracts the device
		 * zone's offset at that instant. Example: 3600 gives 3,600,000 ms, and in a zone at UTC+1
		 * (offset 3,600,000) the result is 0. Zero and negative values are returned as given.
		 */
		private static long fixTime(long time) {
			long gmt = time;
			if(time > 0) {
				gmt = time * 1000;
				long offset = TimeZone.getDefault().getOffset(gmt);
				gmt -= offset;
			}
			return gmt;
		}

		/**
		 * Returns null for a null venue object, and also when the venue has no text fields and no
		 * usable coordinates.
		 */
		private static IVenue parseVenue(JSONObject venueJson) {
			VenueImpl venue = null;
			if (venueJson != null) {
				venue = new VenueImpl();
				venue.mCity = ParseUtils.getStringValueNotNull(venueJson, KEY_CITY);
				venue.mCountry = ParseUtils.getStringValueNotNull(venueJson, KEY_COUNTRY);
				venue.mState = ParseUtils.getStringValueNotNull(venueJson, KEY_STATE);
				venue.mStreet = ParseUtils.getStringValueNotNull(venueJson, KEY_STREET);
				// Missing coordinates read as 0, which hasGPSMapLocation treats as no location.
				venue.mLat = venueJson.optDouble(KEY_LAT, 0);
				venue.mLon = venueJson.optDouble(KEY_LONG, 0);
				
				//unify venue
				if (venue.mCountry == null && venue.mCity == null && venue.mStreet == null && venue.mState == null) {
					// Reached only when city, country, street and state are all null. Lat and long
					// are re-read here as ints, so a value such as 0.4 truncates to 0, and the
					// venue is dropped. Any exception from these reads is swallowed and the venue
					// is kept.
					try {
						//try lat long
						if (venueJson.optInt(KEY_LAT, 0) == 0 && venueJson.optInt(KEY_LONG, 0) == 0) {
							venue = null;
						}
					} catch (Exception e) {
					}
				}
			}
			return venue;
		}
		
		@Override
		protected String getServiceMapKey() {
			return EVENTS_SERVICE_NAME;
		}

		/**
		 * JSONObject.put with a null value removes the key, so a null id, since or until is left
		 * out of the request. Extra info is sent as a JSON string, not as a nested object.
		 */
		@Override
		protected void getParams(JSONObject params) throws JSONException {
			params.put(KEY_ID, mId);
			params.put(KEY_TYPE, mType);
			params.put(KEY_SINCE, mSince);
			params.put(KEY_UNTIL, mUntil);
			params.put(KEY_EXTRA_INFO, mExtraInfo.toString());
		}

		/**
		 * Created on first use and then shared by every events feed; it keeps no per-feed state,
		 * since it only calls the static parseItem.
		 */
		private static IResponseHandler<Void, IEventsFeedItemData> sParseHandler = null;
		@Override
		public IResponseHandler<Void, IEventsFeedItemData> getResponseHandler() {
			if (sParseHandler == null) {
				sParseHandler = new IResponseHandler<Void, IEventsFeedItemData>() {

					@Override
					protected Pair<Void, List<IEventsFeedItemData>> parseResult(
							JSONObject result, Void previousHeader) {
						// An empty list is returned when the result has no items array, so callers
						// never receive a null list from this handler.
						List<IEventsFeedItemData> items = new LinkedList<IEventsFeedItemData>();
						
						JSONArray itemsArray = result.optJSONArray("items"); //$NON-NLS-1$
						
						if(itemsArray != null) {
							int itemsArrLength = itemsArray.length();
							items = new LinkedList<IEventsFeedItemData>();
							
							for (int index = 0; index < itemsArrLength; index++) {
								IEventsFeedItemData newItemData = parseItem(itemsArray.optJSONObject(index));
								if(newItemData != null)
									items.add(newItemData);
							}
						}
						
						// No header is parsed for this service, so the first element of the pair
						// is always null.
						return new Pair<Void, List<IEventsFeedItemData>>(null, items);
					}
				};
			}
			
			return sParseHandler;
		}

		/**
		 * Always false for events feeds.
		 */
		@Override
		public boolean isMissingData() {
			return false;
		}
	};
}
