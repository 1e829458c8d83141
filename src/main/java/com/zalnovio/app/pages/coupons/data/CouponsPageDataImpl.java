/*
 * Turns a coupons page's JSON into coupon feeds and coupon items. The PageDataImpl base calls
 * buildContentData once for each feed object. The resulting CouponsFeedDataImpl keeps the listId
 * and type from its params and sends them back when the coupon service is requested. When a
 * response arrives, the shared handler walks the items array, parseItem fills a
 * CouponsFeedItemDataImpl by writing its fields directly, and items already past their validity
 * are dropped. Validity values are seconds since the epoch and are compared with the device clock
 * at parse time, so the expired and coming-soon flags stay fixed after parsing.
 */
package com.zalnovio.app.pages.coupons.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsPageDataImpl extends PageDataImpl<ICouponsPageData.ICouponsFeedData> implements ICouponsPageData {
	
	/**
	 * Added to validUntil when no validUntilActual is sent, so such a coupon stays valid one extra
	 * day; for example, a validUntil of 1,000,000 gives 1,086,400.
	 */
	public static final int SECONDS_IN_ONE_DAY = 86400;
		
	/**
	 * Creates a new instance of the page data implementation
	 * @param json the raw data of the page
	 */
	public CouponsPageDataImpl(JSONObject json) {
		super(json);
	}

	@Override
	protected ICouponsFeedData buildContentData(JSONObject json) {
		// A null feed object yields null, and addFeed in the base class skips it, so that feed is
		// simply absent from the page.
		return json == null ? null : new CouponsFeedDataImpl(json);
	}
	
	/**
	 * Has no setters; parseItem in the feed class assigns the fields directly, and any key missing
	 * from the JSON leaves the field at null, 0 or false.
	 */
	private static class CouponsFeedItemDataImpl implements ICouponsFeedItemData {		
		
		private String mId;
		private String mTitle;
		private String mImage;		
		private String mDescription;
		private String mOfferTitle;
		private boolean mClaim;
		private String mDealDetails;
		private String mDisclaimer;
		private String mUrl;
		private SocialInfo mShareInfo;
		
		/**
		 * Set only when couponType is 1, 2 or 3; any other value leaves 0 and no productDiscount
		 * fields are read.
		 */
		private int mType;
		
		//deal "fields"
		private int mDiscountOfferType;
		private double mPrice;
		private String mIconImage;
		private int mDiscountType;
		private String mCurrencySymbol;
		private double mDiscount;
		private String mCurrency;
		
		/**
		 * Seconds since the epoch, where 0 means not given; a validFrom of 0 never marks the item
		 * as coming soon.
		 */
		private int mValidFrom;
		private int mValidUntil;
		/**
		 * Falls back to validUntil plus one day; when both are 0 the item never counts as expired.
		 */
		private int mValidUntilActual;
		/**
		 * Stays null unless the validity object carries an hours array.
		 */
		private CouponsDates mCouponsDates;
		private boolean mIsExpired = false;
		private boolean mIsComingSoon = false;	
		
		public CouponsFeedItemDataImpl(){
			
		}
		
		@Override
		public String getId(){
			return mId;
		}

		@Override
		public String getTitle(){
			return mTitle;
		}

		@Override
		public String getCouponImage(){
			return mImage;
		}

		@Override
		public String getCouponDescription() {
			return mDescription;
		}
		
		@Override
		public String getCouponDisclaimer() {
			return mDisclaimer;
		}
		

		@Override
		public int getValidFrom() {
			return mValidFrom;
		}

		@Override
		public int getValidUntil() {
			return mValidUntil;
		}
		
		@Override
		public int getValidUntilActual() {
			return mValidUntilActual;		
		}		
		
		@Override
		public ICouponsOpeningDates getOpeningDates() {
			return mCouponsDates;
		}	
		
		@Override
		public String getDealDetails() {
			return mDealDetails;
		}

		@Override
		public String getUrl(){
			return mUrl;
		}

		@Override
		public int getType(){
			return mType;
		}

		@Override
		public boolean getClaim(){
			return mClaim;
		}	
		
		@Override
		public boolean getIsExpired(){
			return mIsExpired;
		}	
		
		@Override
		public boolean getIsComingSoon(){
			return mIsComingSoon;
		}	
		
		@Override
		public SocialInfo getShareInfo() {
			return mShareInfo;
		}
		
		@Override
		public String getOfferTitle() {
			return mOfferTitle;
		}
		
		
		@Override
		public int getDiscountOfferType() {
			return mDiscountOfferType;
		}

		@Override
		public double getPrice() {
			return mPrice;
		}

		@Override
		public double getDiscount() {
			return mDiscount;
		}

		@Override
		public String getIconImage() {
			return mIconImage;
		}

		@Override
		public String getCurrencySymbol() {
			return mCurrencySymbol;
		}
		
		@Override
		public String getCurrency() {
			return mCurrency;
		}

		@Override
		public int getDiscountType() {
			return mDiscountType;
		}
		
		/**
		 * Built once per element of the validity hours array. mDays stays null when the days key
		 * is absent, and a non-numeric day entry becomes 0 through optInt.
		 */
		private static class OpeningHoursImpl implements ICouponsOpeningHours {
			
			private static final String DAYS_KEY = "days";
			private static final String START_HOUR_KEY = "startHour";
			private static final String END_HOUR_KEY = "endHour";
			
			private List<Integer> mDays;
			private String mStartHour;
			private String mEndHour;
			
			public OpeningHoursImpl(JSONObject jsonObject){
				final JSONArray days = jsonObject.optJSONArray(DAYS_KEY);
				if (days != null){					
					mDays = new LinkedList<Integer>();
					final int size = days.length();
					for (int i=0; i<size; ++i){
						mDays.add(days.optInt(i));
					}
				}
				mStartHour = ParseUtils.getStringValueNotNull(jsonObject, START_HOUR_KEY);
				mEndHour = ParseUtils.getStringValueNotNull(jsonObject, END_HOUR_KEY);
			}			
			
			@Override
			public List<Integer> getDays() {
				return mDays;
			}

			@Override
			public String getStartHour() {
				return mStartHour;
			}

			@Override
			public String getEndHour() {
				return mEndHour;
			}
			
		}
			
		
		/**
		 * Keeps one OpeningHoursImpl per array element, in array order; the list stays null when
		 * no array is passed.
		 */
		private static class CouponsDates implements ICouponsOpeningDates {
			
			private static final String ALWAYS_OPEN_KEY = "alwaysOpen";
			private static final String HOURS_KEY = "hours";
			
			private boolean mAlwaysOpen;
			private List<ICouponsOpeningHours> mOpeningHours;
			
			public CouponsDates(JSONArray jsonArray){			
				if (jsonArray != null){
					mOpeningHours = new LinkedList<ICouponsOpeningHours>();
					final int itemsCount = jsonArray.length();
					for (int i = 0; i < itemsCount; i++) {				
						mOpeningHours.add(new OpeningHoursImpl(jsonArray.optJSONObject(i)));
					}			
				}
			}
				
			@Override
			public boolean isAlwaysOpen() {			
				return mAlwaysOpen;
			}
			
			@Override
			public List<ICouponsOpeningHours> getOpeningHours() {			
				return mOpeningHours;
			}
			
		}
		
	}
	
	private static class CouponsFeedDataImpl extends PageFeedImpl<Void, ICouponsFeedItemData> implements ICouponsFeedData {

		/**
		 * Returned from getServiceMapKey, where the base feed class uses it as the key for the
		 * service that loads this feed.
		 */
		private static final String COUPONS_SERVICE_NAME = "CMS_COUPONS_GET";
		
		private static final String FEED_PARAMS_KEY = "params";
		private static final String PARAM_LIST_ID = "listId";
		private static final String PARAM_TYPE = "type";

		/**
		 * Both stay null when params is missing. Android's JSONObject.put with a null value
		 * removes the key instead of storing it, so getParams then sends no entry for that key.
		 */
		private String mListId = null;
		private String mCouponType = null;
		
		public CouponsFeedDataImpl(JSONObject json) {
			super(json);
			if (json != null){
				final JSONObject params = json.optJSONObject(FEED_PARAMS_KEY);
				if (params != null){ 
					// The third argument is the field's current value, which is null at this
					// point.
					mCouponType = ParseUtils.getStringValueNotNull(params, PARAM_TYPE, mCouponType);				
					mListId = ParseUtils.getStringValueNotNull(params, PARAM_LIST_ID, mListId);			
				}
			}
		}	

		@Override
		protected String getServiceMapKey() {
			return COUPONS_SERVICE_NAME;
		}

		@Override
		protected void getParams(JSONObject paramsObject) throws JSONException {
			paramsObject.put(PARAM_LIST_ID, mListId);
			paramsObject.put(PARAM_TYPE, mCouponType);
		}

		/**
		 * Static, so every coupon feed shares the handler built by the first getResponseHandler
		 * call. parseItem reads no feed fields, so the parsed results do not depend on which feed
		 * created the handler.
		 */
		private static IResponseHandler<Void, ICouponsFeedItemData> sParseHandler = null;		
		
		@Override
		public IResponseHandler<Void, ICouponsFeedItemData> getResponseHandler() {
			if (sParseHandler == null){
				sParseHandler = new IResponseHandler<Void, ICouponsFeedItemData>() {

					@Override
					protected Pair<Void, List<ICouponsFeedItemData>> parseResult(JSONObject result, Void previousHeader) {
						List<ICouponsFeedItemData> feedItemsList = null;
						
						final JSONArray itemsJsonArr = result.optJSONArray(KEY_ITEMS_ARR);
						if (itemsJsonArr != null){
							final int itemsArrLength = itemsJsonArr.length();
							feedItemsList = new LinkedList<ICouponsFeedItemData>();
							for (int i = 0; i < itemsArrLength; i++) {
								// parseItem always returns a new object, even for a null element,
								// so the getIsExpired call below cannot hit null.
								final ICouponsFeedItemData newItemData = parseItem(itemsJsonArr.optJSONObject(i), ParseUtils.getStringValueNotNull(result, KEY_TITLE));
								// Only expired items are removed; coming-soon items stay in the
								// list and are flagged for the view.
								if (!newItemData.getIsExpired())
								{
									feedItemsList.add(newItemData);
								}
							}
						}				
						return new Pair<Void, List<ICouponsFeedItemData>>(null, feedItemsList);					
					}				
				};
			}
			return sParseHandler;
		}
		
		/**
		 * A null itemJson yields an item with every default. Such an item is not expired, so it is
		 * kept in the list.
		 */
		private ICouponsFeedItemData parseItem(JSONObject itemJson, String feedTitle){
			final CouponsFeedItemDataImpl parsedItem = new CouponsFeedItemDataImpl();
			if (itemJson != null) {				
				parsedItem.mId = ParseUtils.getStringValueNotNull(itemJson, KEY_ID);					
				parsedItem.mTitle = ParseUtils.getStringValueNotNull(itemJson, KEY_TITLE);
				parsedItem.mImage = ParseUtils.getStringValueNotNull(itemJson, "imageUrl");
				parsedItem.mDescription = ParseUtils.getStringValueNotNull(itemJson, "description");				
				parsedItem.mUrl = ParseUtils.getStringValueNotNull(itemJson, "linkUrl");
				parsedItem.mClaim = itemJson.optBoolean("claim", false);
				parsedItem.mDealDetails = ParseUtils.getStringValueNotNull(itemJson, "dealDetails");
				parsedItem.mDisclaimer = ParseUtils.getStringValueNotNull(itemJson, "disclaimer");				
				
				
				JSONObject shareInfoJson = itemJson.optJSONObject("socialInfo");
				if (shareInfoJson != null){
					parsedItem.mShareInfo = SocialInfo.build(shareInfoJson);
				}				
				
				// An empty object stands in for a missing productDiscount, so each case below
				// reads default values instead of checking for null.
				JSONObject discountJson = itemJson.optJSONObject("productDiscount");
				if (discountJson == null) {
					discountJson = new JSONObject();
				}
				final int couponType = itemJson.optInt("couponType", 0);				
				switch (couponType){
					case 1:
						parsedItem.mType = 1;
						parsedItem.mDiscountOfferType = discountJson.optInt("offerType", 0);
						parsedItem.mPrice = discountJson.optDouble("price", 0);
						parsedItem.mIconImage  = ParseUtils.getStringValueNotNull(discountJson, "imageUrl");
						// Unlike its neighbours, this has no explicit default; a missing key gives
						// 0 from optInt.
						parsedItem.mDiscountType = discountJson.optInt("discountType");
						parsedItem.mCurrencySymbol = ParseUtils.getStringValueNotNull(discountJson, "currencySymbol");	
						parsedItem.mDiscount = discountJson.optDouble("discount", 0);
						parsedItem.mCurrency  = ParseUtils.getStringValueNotNull(discountJson, "currency");				
						break;
					case 2:
						parsedItem.mType = 2;
						parsedItem.mIconImage  = ParseUtils.getStringValueNotNull(discountJson, "imageUrl");						
						break;
					case 3:
						parsedItem.mType = 3;
						parsedItem.mOfferTitle =  ParseUtils.getStringValueNotNull(discountJson, "offerTitle");									
						break;
				}
				final JSONObject validityObject = itemJson.optJSONObject("validity");
				if (validityObject != null)
				{
					parsedItem.mValidFrom = validityObject.optInt("validFrom", 0);
					parsedItem.mValidUntil = validityObject.optInt("validUntil", 0);
					parsedItem.mValidUntilActual = validityObject.optInt("validUntilActual", 0);
					// Example: validUntil 1,000,000 with no validUntilActual gives 1,086,400. A
					// validUntilActual that is sent is used as is.
					if (parsedItem.mValidUntilActual == 0 && parsedItem.mValidUntil != 0) {
						parsedItem.mValidUntilActual = parsedItem.mValidUntil + SECONDS_IN_ONE_DAY /* one day in seconds */;
					}
					// Example: with an end of 1,086,400, a device time of 1,100,000 seconds marks
					// the item expired, while 1,050,000 does not. Milliseconds are divided by 1000
					// to match the server's seconds.
					parsedItem.mIsExpired = parsedItem.mValidUntilActual > 0 && System.currentTimeMillis()/1000 > parsedItem.mValidUntilActual;
					// Example: a validFrom of 2,000,000 with the device at 1,900,000 marks the
					// item coming soon until that second passes.
					parsedItem.mIsComingSoon = parsedItem.mValidFrom > 0 && System.currentTimeMillis()/1000 < parsedItem.mValidFrom;					
					JSONArray hours = validityObject.optJSONArray("hours");
					if (hours != null)
					{
						// The hours array is read only inside a validity object, so an hours key
						// at item level is ignored.
						parsedItem.mCouponsDates = new CouponsFeedItemDataImpl.CouponsDates(hours);
					}
				}
				
			}			
			return parsedItem;
		}

		@Override
		public String getListId() {		
			return mListId;
		}


		@Override
		public String getCouponType() {
			return mCouponType;
		}			
	}

}
