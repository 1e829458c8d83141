package com.zalnovio.app.pages.donations.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationsPageDataImpl extends PageDataImpl<IDonationsPageData.IDonationsFeedData> implements IDonationsPageData {

	
	public DonationsPageDataImpl(JSONObject pagedataJson) {
		super(pagedataJson);
	}

	@Override
	protected int getDefaultFeedNavigation() {
		// Donations pages use no feed navigation.
		return FEED_NAVIGATION_NONE;
	}

	@Override
	protected IDonationsFeedData buildContentData(JSONObject feedJson) {
		IDonationsFeedData donationsFeed = null;
        // A null feed JSON yields a null feed rather than an empty one.
        if(feedJson != null) {
        	donationsFeed = new DonationsFeedDataImpl(feedJson);
        }
        return donationsFeed;
	}
	
	/**
	 * Only the title is filled in, by the feed constructor; the description is never set here and
	 * the id is always null.
	 */
	private static class DonationsHeader implements IDonationsHeader {
		private String mTitle = null;
		private String mDescription = null;
		
		@Override
		public String getId() {
			//there is no id property for donation item
			return null;
		}
	}
	
	private static class DonationsItemDataImpl implements IDonationsItemData {
		
		private static final String ID_KEY = "id";
		private static final String TITLE_KEY = "title";
		private static final String DESCRIPTION_KEY = "description";
	    private static final String PAYMENT_KEY = "payment";
	    private static final String AMOUNT_KEY = "amount";
	    private static final String CURRENCY_CODE_KEY = "currencyCode";
	    private static final String META_KEY = "meta";
	    private static final String SUCCESS_TITLE_KEY = "successTitle";
	    private static final String SUCCESS_DESCRIPTION_KEY = "successDescription";
	    private static final String IMAGES_KEY = "images";
	    private static final String MAIN_KEY = "main";
	    private static final String THUMBNAIL_KEY = "thumbnail";
	    private static final String URL_KEY = "url";
	    private static final String PROVIDERS_KEY = "providers";
	    private static final String PROVIDER_ID_KEY = "providerId";
	    private static final String TYPE_KEY = "type";
	    
		
		private String mTitle;
		private String mDescription;
        private String mMainImage;
        private String mThumbnailImage;
        public String mSuccessTitle;
        public String mSuccessDetails;
        public String mId;
        DonationsPayment mDonationsPayment = null;
        
	    /**
	     * When "meta" or "images" is absent, the success texts and image URLs stay null. Without a
	     * "payment" object, getDonationsPayment returns null.
	     */
	    private DonationsItemDataImpl(JSONObject donationData) {
            mId = ParseUtils.getStringValueNotNull(donationData, ID_KEY);
            mTitle = ParseUtils.getStringValueNotNull(donationData, TITLE_KEY);
            mDescription = ParseUtils.getStringValueNotNull(donationData, DESCRIPTION_KEY);
            JSONObject metaJson = donationData.optJSONObject(META_KEY);
            if (metaJson != null) {
				mSuccessTitle = ParseUtils.getStringValueNotNull(metaJson, SUCCESS_TITLE_KEY);
				mSuccessDetails = ParseUtils.getStringValueNotNull(metaJson, SUCCESS_DESCRIPTION_KEY);
			}
            JSONObject imagesJson = donationData.optJSONObject(IMAGES_KEY);
            if (imagesJson != null) {
				JSONObject main = imagesJson.optJSONObject(MAIN_KEY);
				if (main != null) {
					mMainImage = ParseUtils.getStringValueNotNull(main, URL_KEY);
				}
				JSONObject thumb = imagesJson.optJSONObject(THUMBNAIL_KEY);
				if (thumb != null) {
					mThumbnailImage = ParseUtils.getStringValueNotNull(thumb, URL_KEY);
				}
			}
            JSONObject paymentJson = donationData.optJSONObject(PAYMENT_KEY);
			if (paymentJson != null) {
				mDonationsPayment = new DonationsPayment();
				// org.json's optDouble gives NaN when "amount" is missing or not a number, so a
				// missing amount reads as NaN, not 0.
				mDonationsPayment.setAmount(paymentJson.optDouble(AMOUNT_KEY));
				mDonationsPayment.setCurrencyCode(ParseUtils.getStringValueNotNull(paymentJson, CURRENCY_CODE_KEY));
				JSONArray providersJsonArray = paymentJson.optJSONArray(PROVIDERS_KEY);
				if (providersJsonArray != null) {
					int itemsArrLen = providersJsonArray.length();
					// Providers keep their array order. A missing "providers" array leaves the
					// list empty.
					for (int i = 0; i < itemsArrLen; ++i) {
						DonationPaymentProvider providerData = new DonationPaymentProvider();
						providerData.setId(ParseUtils.getStringValueNotNull(providersJsonArray.optJSONObject(i), PROVIDER_ID_KEY));
						// A missing or non-numeric "type" reads as 0.
						providerData.setType(providersJsonArray.optJSONObject(i).optInt(TYPE_KEY));
						// The raw provider JSON is kept alongside the parsed id and type.
						providerData.setJsonObject(providersJsonArray.optJSONObject(i));
						mDonationsPayment.addDonationPaymentProvider(providerData);
					}
				}
			}
            
        }
		@Override
		public IDonationsPayment getDonationsPayment() {
			return mDonationsPayment;
		}
		
		@Override
		public String getId() {
			return mId;
		}
		
		@Override
		public String getDescription() {
			return mDescription;
		}
		
		@Override
		public String getTitle() {
			return mTitle;
		}
		
		@Override
		public String getMainImage() {
			return mMainImage;
		}
		
		@Override
		public String getSuccessTitle() {
			return mSuccessTitle;
		}
		
		@Override
		public String getSuccessDetails() {
			return mSuccessDetails;
		}
	}
	
	private static class DonationsPayment implements IDonationsPayment {
		
		private double mAmount;
		private String mCurrencyCode;
		ArrayList<IDonationPaymentProvider> mDonationPaymentProviderList = new ArrayList<IDonationPaymentProvider>();
		@Override
		public void setAmount(double amount) {
			mAmount = amount;
		}

		@Override
		public void setCurrencyCode(String currencyCode) {
			mCurrencyCode = currencyCode;
		}

		@Override
		public double getAmount() {
			return mAmount;
		}

		@Override
		public String getCurrencyCode() {
			return mCurrencyCode;
		}
		
		@Override
		public void addDonationPaymentProvider(IDonationPaymentProvider donationPaymentProvider) {
			mDonationPaymentProviderList.add(donationPaymentProvider);
		}
		
		@Override
		public ArrayList<IDonationPaymentProvider> getDonationPaymentProviders() {
			// Returns the internal list itself, so a caller's changes alter this payment.
			return mDonationPaymentProviderList;
		}
	}
	
	private static class DonationPaymentProvider implements IDonationPaymentProvider{
		private String mId;
		private int mType;
		private JSONObject mJsonObject;
		@Override
		public void setId(String id) {
			mId = id;
		}

		@Override
		public void setType(int type) {
			mType = type;	
		}
		
		@Override
		public String getId() {
			return mId;
		}

		@Override
		public int getType() {
			return mType;
		}
		
		@Override
		public void setJsonObject(JSONObject jsonObject){
			mJsonObject = jsonObject;
		}

		@Override
		public JSONObject getJsonObject() {
			return mJsonObject;
		}
		
	}
		
	public static class DonationsFeedDataImpl extends PageFeedImpl<IDonationsHeader, IDonationsItemData> implements IDonationsFeedData {

		private static final String CMS_DONATION_GET = "CMS_DONATION_GET";
		public static final String DONATION_LIST_ID = "donationListId";
		
		private static final String TITLE_KEY = "title";
		private static final String PARAMS_KEY = "params";
	    private static final String ITEMS_KEY = "items";
		
		private String mDonationListId = null;
		/**
		 * One handler is created lazily and shared by every feed instance, so parseResult must
		 * depend only on its arguments and not on instance fields.
		 */
		private static IResponseHandler<IDonationsHeader, IDonationsItemData> sParseResponder;
		
		public DonationsFeedDataImpl(JSONObject feedJson) {
			super(feedJson);
			if(feedJson != null) {
				DonationsHeader header = new DonationsHeader();
				header.mTitle = ParseUtils.getStringValueNotNull(feedJson, TITLE_KEY);
				JSONObject params = feedJson.optJSONObject(PARAMS_KEY);
				if(params != null) {
					// Without "params" the list id stays null. JSONObject.put with a null value
					// removes the key, so the request then carries no donationListId.
					this.mDonationListId = ParseUtils.getStringValueNotNull(params, DONATION_LIST_ID);
				}
				mHeaderData = header;
			}
		}

		@Override
		protected String getServiceMapKey() {
			// Every request of this feed uses the CMS_DONATION_GET service key.
			return CMS_DONATION_GET;
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			params.put(DONATION_LIST_ID,
					   this.mDonationListId);
		}
		
		@Override
		public IResponseHandler<IDonationsHeader, IDonationsItemData> getResponseHandler() {
			if(sParseResponder == null) {
				sParseResponder = new IResponseHandler<IDonationsHeader, IDonationsItemData>() {
					@Override
					protected Pair<IDonationsHeader, List<IDonationsItemData>> parseResult(
							JSONObject resultJson,
							IDonationsHeader previousHeader) {
						List<IDonationsItemData> feedItemsList = null;
						// A missing "items" array gives a null list, while an empty array gives an
						// empty list.
						JSONArray itemsJsonArray = resultJson.optJSONArray(ITEMS_KEY);
						if(itemsJsonArray != null) {
							int itemsArrLen = itemsJsonArray.length();
							feedItemsList = new ArrayList<IDonationsPageData.IDonationsItemData>();
							for (int i = 0; i < itemsArrLen; ++i) {
								IDonationsItemData newItemData = new DonationsItemDataImpl(itemsJsonArray.optJSONObject(i));
								feedItemsList.add(newItemData);
							}
						}
						// The header is always null here and previousHeader is ignored; the feed's
						// header comes only from the constructor.
						return new Pair<IDonationsPageData.IDonationsHeader, List<IDonationsItemData>>(null, feedItemsList);
					}
				};
			}
			return sParseResponder;
		}

		@Override
		protected IPageData.IPageContent.IChannel createChannel() {
			return new IPageData.IPageContent.IChannel() {

				@Override
				public String getTitle() {
					// no title exists for Donationz channel
					return null;
				}

				// success(null) is called at once, so a caller waiting for an image is never left
				// pending.
				@Override
				public void getImage(final ImageCallback callback) {
					// no Image exists for Donationz channel
					callback.success(null);
				}
				
			} ;
		}
		
	}
}
