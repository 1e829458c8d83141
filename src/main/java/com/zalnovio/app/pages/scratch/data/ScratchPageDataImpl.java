/*
 * Turns a scratch page's JSON into typed objects. The page holds one feed, built from the feed
 * JSON by buildContentData. The feed names its CMS service, replays its stored "params" object
 * into each request, and supplies a response handler that turns the reply's "items" array into
 * item objects. Each item keeps the fields read from its own JSON. It gets card details later
 * through setScratchCardDetails, which copies the item's instructions and info into the new
 * details object.
 */
package com.zalnovio.app.pages.scratch.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchPageDataImpl
		extends
		PageDataImpl<IScratchPageData.IScratchFeedData> implements
		IScratchPageData {

	/*
	 * Constructors
	 */
	public ScratchPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	/*
	 * PageDataImpl
	 */
	@Override
	protected IScratchPageData.IScratchFeedData buildContentData(
			JSONObject feedJson) {
		// Stays null when no feed JSON is given, so the page then has no content object rather
		// than an empty feed.
		ScratchFeedDataImpl newFeed = null;

		if (feedJson != null) {
			newFeed = new ScratchFeedDataImpl(feedJson);
		}

		return newFeed;
	}

	/**
	 * Returns false whatever was parsed, so this page is never reported as missing data, even with
	 * no feed.
	 */
	@Override
	public boolean isMissingData() {
		return false;
	}

	/*
	 * Helper classes
	 */

	private static class ScratchFeedDataImpl
			extends
			PageFeedImpl<Void, IScratchPageData.IScratchFeedItemData> implements
			IScratchPageData.IScratchFeedData {

		/**
		 * Service key returned by getServiceMapKey for this feed's request.
		 */
		private static final String SCRATCH_CMS_SERVICE_NAME = "CMS_SCRATCH_GET";
		/**
		 * The object under this key is stored at construction and copied into every request by
		 * getParams.
		 */
		private static final String FEED_PARAMS_KEY = "params";

		// data fields
		private JSONObject mAMSParams;

		public static final String TITLE_KEY = "title";
		public static final String ID_KEY = "id";
		public static final String CARD_TERMS_KEY = "termsUrl";
		private static final String MOTIVATION_KEY = "motivation";
		private static final String LOCK_TYPE_KEY = "lockType";
		public static final String INSTRUCTIONS_KEY = "instructions";
		public static final String INFO_KEY = "info";

		/*
		 * Constructors
		 */

		public ScratchFeedDataImpl(JSONObject feedJson) {
			super(feedJson);
			if (feedJson != null) {
				// optJSONObject yields null when the key is absent or not an object, and getParams
				// then adds nothing.
				mAMSParams = feedJson.optJSONObject(FEED_PARAMS_KEY);
			}
		}

		@Override
		protected String getServiceMapKey() {
			return SCRATCH_CMS_SERVICE_NAME;
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			// With no stored params the request params are left as the caller built them.
			if (mAMSParams != null) {
				Iterator<String> keysIterator = mAMSParams.keys();

				while (keysIterator.hasNext()) {
					String paramName = keysIterator.next();
					Object value = mAMSParams.get(paramName);
					// Nested objects are sent as their JSON text, not as objects; for example
					// {"filter":{"a":1}} becomes filter -> "{\"a\":1}". Arrays and plain values
					// are copied unchanged.
					if (value instanceof JSONObject) {
						value = value.toString();
					}
					// put replaces any entry already in params under the same name.
					params.put(paramName, value);
				}
			}
		}

		@Override
		public IResponseHandler<Void, IScratchFeedItemData> getResponseHandler() {
			// A new handler is built on each call and stored in the static field, so the field
			// holds the most recent handler, shared by every feed instance.
			sParseHandler = new IResponseHandler<Void, IScratchPageData.IScratchFeedItemData>() {
				@Override
				protected Pair<Void, List<IScratchPageData.IScratchFeedItemData>> parseResult(
						JSONObject result, Void previousHeader) {

					List<IScratchPageData.IScratchFeedItemData> feedItemsList = null;

					// With no "items" array the list stays null, not empty. The header half of the
					// pair is always null, since this feed's header type is Void.
					JSONArray itemsJsonArr = result.optJSONArray("items");
					if (itemsJsonArr != null) {
						int itemsArrLength = itemsJsonArr.length();
						feedItemsList = new LinkedList<IScratchPageData.IScratchFeedItemData>();

						for (int i = 0; i < itemsArrLength; i++) {
							// Entries that are not objects come back as null, yet parseItem still
							// returns an item with every field unset, so the list is as long as
							// the array; ["x", {...}] gives two items.
							JSONObject itemJson = itemsJsonArr
									.optJSONObject(i);
							IScratchPageData.IScratchFeedItemData newItemData = parseItem(itemJson);
							feedItemsList.add(newItemData);
						}
					}

					return new Pair<Void, List<IScratchPageData.IScratchFeedItemData>>(
							null, feedItemsList);
				}

				private IScratchPageData.IScratchFeedItemData parseItem(
						JSONObject itemJson) {
					ScratchFeedItemDataImpl parsedItem = new ScratchFeedItemDataImpl();
					if (itemJson != null) {
						// SET ALL DATA HERE FROM THE ITEMJSON
						parsedItem.mId = ParseUtils.getStringValueNotNull(
								itemJson, ID_KEY);
						parsedItem.mTitle = ParseUtils
								.getStringValueNotNull(itemJson, TITLE_KEY);
						parsedItem.mMotivation = ParseUtils
								.getStringValueNotNull(itemJson,
										MOTIVATION_KEY);
						// optInt gives 0 when lockType is absent or not numeric.
						parsedItem.mLockType = itemJson
								.optInt(LOCK_TYPE_KEY);
						parsedItem.mInstructions = ParseUtils
								.getStringValueNotNull(itemJson,
										INSTRUCTIONS_KEY);
						parsedItem.mInfo = ParseUtils.getStringValueNotNull(
								itemJson, INFO_KEY);
						parsedItem.mCardTerms = ParseUtils
								.getStringValueNotNull(itemJson,
										CARD_TERMS_KEY);
					}
					// The item's card details stay null until setScratchCardDetails is called.
					return parsedItem;
				};
			};
			return sParseHandler;
		}

		/*
		 * Data fields
		 */
		private static IResponseHandler<Void, IScratchFeedItemData> sParseHandler = null;
	}

	/**
	 * parseItem writes the public fields directly. Card details are attached afterwards from
	 * separate JSON.
	 */
	private static class ScratchFeedItemDataImpl implements
			IScratchFeedItemData {

		/*
		 * Constructors
		 */

		public ScratchFeedItemDataImpl() {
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
		public String getMotivation() {
			return mMotivation;
		}

		@Override
		public int getLockType() {
			return mLockType;
		}

		@Override
		public void setScratchCardDetails(JSONObject scratchCardDetails) {
			// A null argument keeps any details already set, and a non-null one replaces them.
			if (scratchCardDetails != null) {
				// Instructions and info come from this item, not from the details JSON, so the
				// details show the item's text.
				mCardDetails = new ScratchCardDetailsImpl(scratchCardDetails,
						getInstructions(), getInfo());
			}
		}

		@Override
		public String getInstructions() {
			return mInstructions;
		}

		@Override
		public String getInfo() {
			return mInfo;
		}

		@Override
		public String getCardTerms() {
			return mCardTerms;
		}

		@Override
		public IScratchCardDetails getScratchCardDetails() {
			return mCardDetails;
		}

		public String mId;
		public String mTitle;
		public String mMotivation;
		public String mInstructions;
		public String mInfo;
		public int mLockType;
		public String mCardTerms;
		public IScratchCardDetails mCardDetails;

		/*
		 * Helper classes
		 */
		private class ScratchCardDetailsImpl implements IScratchCardDetails {

			private String mId;
			private String mTitle;
			private String mInstructions;
			private String mImageUrl;
			private String mSubTitle;
			private boolean mIsWinning;
			private String mInfo;
			private String mShareText;

			public ScratchCardDetailsImpl(JSONObject scratchCardDetails,
					String instructions, String info) {
				// optString returns "" for missing keys, so id, title, subTitle and shareText are
				// never null. The image URL stays null when there is no "image" object.
				mId = scratchCardDetails.optString("id");
				mTitle = scratchCardDetails.optString("title");
				mInstructions = instructions;
				JSONObject imageJsonObject = scratchCardDetails
						.optJSONObject("image");
				if (imageJsonObject != null) {
					mImageUrl = imageJsonObject.optString("url");
				}
				mSubTitle = scratchCardDetails.optString("subTitle");
				// The type defaults to 2 when absent, and only 1 marks a winning card; a missing
				// type or a type of 3 both give false.
				int cardType = scratchCardDetails.optInt("type", 2);
				if (cardType == 1) {
					mIsWinning = true;
				} else {
					mIsWinning = false;
				}
				mInfo = info;
				mShareText = scratchCardDetails.optString("shareText");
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
			public String getInstructions() {
				return mInstructions;
			}

			@Override
			public String getImageUrl() {
				return mImageUrl;
			}

			@Override
			public String getSubTitle() {
				return mSubTitle;
			}

			@Override
			public boolean isWinning() {
				return mIsWinning;
			}

			@Override
			public String getInfo() {
				return mInfo;
			}

			@Override
			public String getShareText() {
				return mShareText;
			}

		}
	}
}
