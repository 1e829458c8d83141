/*
 * Models a catalogs page whose feeds are built either from page JSON or from a selected catalog
 * entry, and whose feeds pick a service key and request parameters from their search string and
 * parent id. A server response is turned into a header plus a list of catalog entries by one
 * parser shared by every feed. Entries come in two shapes, chosen by their type value: product
 * items, which carry images, links and price data, and plain catalogs, which carry a header and
 * main image. Search feeds are copies of an existing feed with a search string set.
 */
package com.zalnovio.app.pages.catalogs.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogsPageDataImpl extends PageDataImpl<ICatalogsPageData.ICatalogsFeedData>
		implements ICatalogsPageData {

	public CatalogsPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	public CatalogsPageDataImpl(IPageData source) {
		super(source);
	}

	@Override
	protected ICatalogsFeedData buildContentData(JSONObject feedJson) {
		ICatalogsFeedData feedData = null;
		if (feedJson != null) {
			feedData = new CatalogsFeedDataImpl(feedJson);
		}
		return feedData;
	}

	@Override
	public ICatalogsFeedData createFeed(ICatalogsFeedItemData feed) {
		ICatalogsFeedData feedImpl = null;
		if (feed != null) {
			feedImpl = new CatalogsFeedDataImpl(feed);
		}
		return feedImpl;
	}
	
	@Override
	public ICatalogsFeedData createSearchFeed(ICatalogsFeedData feedData, String searchStr) {
		return feedData.clone(searchStr);
	}

	@Override
	public ICatalogsPageData cloneData(ICatalogsFeedData feedData) {
		CatalogsPageDataImpl newDataObject = new CatalogsPageDataImpl(this);
		newDataObject.addFeed(feedData);
		return newDataObject;
	}

	/**
	 * Fields start null and are set directly by the enclosing class; the JSON feed constructor
	 * never sets the header image.
	 */
	private static class CatalogFeedHeader implements ICatalogsPageData.ICatalogHeader {

		private String mName = null;
		private String mDescription = null;
		private String mHeaderImage = null;

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public String getHeaderImage() {
			return mHeaderImage;
		}
	}

	/**
	 * Immutable once built: every field is filled in the constructor from one entry of a
	 * response's items array.
	 */
	private static class CatalogsFeedItemDataImpl implements
			ICatalogsFeedItemData {

		private final String mId;

		private String mName;
		private String mDescription;
		private String mType;
		private String mCollectionId;
		private String mParentId;
		private String mHeaderImage;
		private String mMainImage;
		public String mMain1Image;
		public String mMain2Image;
		public String mMain3Image;
		public String mDetails;
		public String mPrice;
		public String mStoreLink;
		public String mWebLink;
		public String mEmail;
		public String mCurrencySign;
		public double mPriceValue;

		private static final String ID_KEY 			= "id";
		private static final String NAME_KEY 		= "name";
		private static final String DESCRIPTION_KEY = "description";
		private static final String TYPE_KEY 		= "type";
		private static final String META_KEY 		= "meta";
		private static final String IMAGES_KEY 		= "images";
		private static final String HEADER_KEY 		= "header";
		private static final String MAIN_KEY 		= "main";
		private static final String LINKS_KEY 		= "links";
		private static final String MAIN1_KEY 		= "main1";
		private static final String MAIN2_KEY 		= "main2";
		private static final String MAIN3_KEY 		= "main3";
		private static final String DETAILS_KEY 	= "details";
		private static final String PRICE_KEY 		= "price";
		private static final String PRICE_INT_KEY 	= "priceInt";
		private static final String STORE_KEY 		= "store";
		private static final String WEB_KEY 		= "web";
		private static final String EMAIL_KEY 		= "email";
		private static final String CURRENCY_SIGN_KEY = "currencySign";
		
		/**
		 * Type value that marks an entry as a product item rather than a catalog.
		 */
		private static final String ITEM_GUID = "83a5a90b-6950-49c3-a0c9-594f82df3e6a";

		/**
		 * The type must be read before isItem is called, because that check compares mType and
		 * decides which part of the meta block is read.
		 */
		public CatalogsFeedItemDataImpl(JSONObject catalogData, String catalogId) {
			mId 			= ParseUtils.getStringValueNotNull(catalogData,
									ID_KEY);
			mName 			= ParseUtils.getStringValueNotNull(catalogData,
									NAME_KEY);
			mDescription 	= ParseUtils.getStringValueNotNull(catalogData,
									DESCRIPTION_KEY, mDescription);
			mParentId 		= ParseUtils.getStringValueNotNull(catalogData,
									ID_KEY);
			mType 			= ParseUtils.getStringValueNotNull(catalogData,
									TYPE_KEY);
			mCollectionId	= catalogId;
			
			// A missing meta block is replaced by an empty object so the optJSONObject calls below
			// can still run.
			JSONObject metaJson = catalogData.optJSONObject(META_KEY);
			if (metaJson == null) {
				metaJson = new JSONObject();
			}
			if (isItem()) {
				JSONObject imagesJson = metaJson.optJSONObject(IMAGES_KEY);
				JSONObject linkJson = metaJson.optJSONObject(LINKS_KEY);
				
				mMain1Image = ParseUtils.getStringValueNotNull(imagesJson, MAIN1_KEY);
				mMain2Image = ParseUtils.getStringValueNotNull(imagesJson, MAIN2_KEY);
				mMain3Image = ParseUtils.getStringValueNotNull(imagesJson, MAIN3_KEY);
				
				mStoreLink = ParseUtils.getStringValueNotNull(linkJson, STORE_KEY);
				mWebLink = ParseUtils.getStringValueNotNull(linkJson, WEB_KEY);
				mEmail = ParseUtils.getStringValueNotNull(linkJson, EMAIL_KEY);
						
				mDetails = ParseUtils.getStringValueNotNull(metaJson, DETAILS_KEY);
				mPrice = ParseUtils.getStringValueNotNull(metaJson, PRICE_KEY);
				mCurrencySign = ParseUtils.getStringValueNotNull(metaJson, CURRENCY_SIGN_KEY);
				// Missing or non-numeric values come back from optDouble as NaN, not zero.
				mPriceValue = metaJson.optDouble(PRICE_INT_KEY);
				
				// Items have no separate header or main image, so both reuse the first product
				// image.
				mHeaderImage = mMain1Image;
				mMainImage = mMain1Image;
			} else {
				JSONObject imagesJson = metaJson.optJSONObject(IMAGES_KEY);
				mHeaderImage = ParseUtils.getStringValueNotNull(imagesJson, HEADER_KEY);
				mMainImage = ParseUtils.getStringValueNotNull(imagesJson, MAIN_KEY);
			}
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public String getType() {
			return mType;
		}

		@Override
		public String getCollectionId() {
			return mCollectionId;
		}

		@Override
		public String getParentId() {
			return mParentId;
		}

		@Override
		public String getMainImage() {
			return mMainImage;
		}

		@Override
		public String getHeaderImage() {
			return mHeaderImage;
		}

		@Override
		public boolean isItem() {
			return mType.equals(ITEM_GUID);
		}

		@Override
		public String getMain1Image() {
			return mMain1Image;
		}

		@Override
		public String getMain2Image() {
			return mMain2Image;
		}

		@Override
		public String getMain3Image() {
			return mMain3Image;
		}

		@Override
		public String getDetails() {
			return mDetails;
		}

		@Override
		public String getPrice() {
			return mPrice;
		}

		@Override
		public String getStoreLink() {
			return mStoreLink;
		}

		@Override
		public String getWebLink() {
			return mWebLink;
		}

		@Override
		public String getEmail() {
			return mEmail;
		}

		@Override
		public String getCurrencySign() {
			return mCurrencySign;
		}

		@Override
		public double getPriceValue() {
			return mPriceValue;
		}

		@Override
		public String getId() {
			return mId;
		}

	};

	/**
	 * The feed's mode comes from two fields: a non-blank search string makes it a search feed,
	 * otherwise a non-blank parent id makes it an items feed, otherwise it lists a collection.
	 */
	@SuppressWarnings("unchecked")
	public static class CatalogsFeedDataImpl
			extends
			PageFeedImpl<ICatalogsPageData.ICatalogHeader, ICatalogsPageData.ICatalogsFeedItemData>
			implements ICatalogsPageData.ICatalogsFeedData {

		private String mCollectionId = null;
		private String mParentId = null;
		private String mSearchStr = null;

		private static final String CATALOG_CONTENT_COLLECTION 		= "CMS_CONTENT_COLLECTION";
		private static final String CATALOG_CONTENT_ITEMS 			= "CMS_CONTENT_ITEMS";
		private static final String CATALOG_CONTENT_ITEMS_SEARCH 	= "CMS_CONTENT_ITEMS_SEARCH";

		private static final String ID_KEY 				= "id";
		private static final String NAME_KEY 			= "name";
		private static final String DESCRIPTION_KEY	 	= "description";
		private static final String TYPE_KEY 			= "type";
		private static final String PARAMS_KEY 			= "params";
		private static final String META_KEY 			= "meta";
		private static final String IMAGES_KEY 			= "images";
		private static final String HEADER_KEY 			= "header";
		private static final String COLLECTION_ID_KEY 	= "collectionId";
		private static final String COLLECTION_KEY 		= "collection";
		private static final String ITEMS_KEY 			= "items";
		private static final String PARENT_ID_KEY 		= "parentId";
		private static final String EXTRA_INFO_KEY 		= "extraInfo";
		private static final String PARAM_ID_KEY 		= "id";
		private static final String SEARCH_PARAMS_KEY 	= "searchParams";
		private static final String SORT_ORDER_KEY 		= "sortOrder";
		private static final String TERM_KEY 			= "term";

		/**
		 * Created on first use and shared by all feeds; the parser reads only its arguments and
		 * static keys, so it holds no per-feed state.
		 */
		private static IResponseHandler<ICatalogsPageData.ICatalogHeader, ICatalogsPageData.ICatalogsFeedItemData> sParseResponder;

		/**
		 * The collection id is read from params.id, and the header gets only name and description
		 * here.
		 */
		public CatalogsFeedDataImpl(JSONObject feedJson) {
			super(feedJson);
			if (feedJson != null) {
				JSONObject params = feedJson.optJSONObject(PARAMS_KEY);
				if (params != null) {
					mCollectionId = ParseUtils.getStringValueNotNull(params,
							PARAM_ID_KEY);
				}
				CatalogFeedHeader header = new CatalogFeedHeader();
				header.mName 			= ParseUtils.getStringValueNotNull(
						feedJson, NAME_KEY);
				header.mDescription 	= ParseUtils.getStringValueNotNull(
						feedJson, DESCRIPTION_KEY);
				mHeaderData = header;
			}
		}

		/**
		 * The parent class is built without JSON, so all state comes from the given entry.
		 */
		private CatalogsFeedDataImpl(ICatalogsPageData.ICatalogsFeedItemData feed) {
			super(null);
			mCollectionId = feed.getCollectionId();
			mParentId = feed.getParentId();

			CatalogFeedHeader header = new CatalogFeedHeader();
			header.mName = feed.getName();
			header.mDescription = feed.getDescription();
			header.mHeaderImage = feed.getHeaderImage();

			mHeaderData = header;
		}

		/**
		 * Requires mHeaderData to be set, since the header is copied field by field into a fresh
		 * object. The cast picks the JSON constructor, because a bare null would match both
		 * one-argument constructors.
		 */
		@Override
		public ICatalogsFeedData clone(String searchString) {
			CatalogsFeedDataImpl feedImpl = new CatalogsFeedDataImpl(
					(JSONObject) null);
			feedImpl.setSearchString(searchString);
			feedImpl.mCollectionId = mCollectionId;
			feedImpl.mParentId = mParentId;

			CatalogFeedHeader header = new CatalogFeedHeader();
			header.mName = mHeaderData.getName();
			header.mDescription = mHeaderData.getDescription();
			header.mHeaderImage = mHeaderData.getHeaderImage();
			feedImpl.mHeaderData = header;

			return feedImpl;
		}

		@Override
		public String getCollectionId() {
			return mCollectionId;
		}

		@Override
		public void setSearchString(String search) {
			mSearchStr = search;
		}

		@Override
		public String getSearchString() {
			return mSearchStr;
		}

		@Override
		protected String getServiceMapKey() {
			// Search wins over parent id: with search "shoes" and parent "p1" the key is
			// CMS_CONTENT_ITEMS_SEARCH; with no search and parent "p1" it is CMS_CONTENT_ITEMS;
			// with neither it is CMS_CONTENT_COLLECTION.
			String serviceName = CATALOG_CONTENT_COLLECTION;
			if (!Utils.Strings.isBlankString(mSearchStr)) {
				serviceName = CATALOG_CONTENT_ITEMS_SEARCH;
			} else if (!Utils.Strings.isBlankString(mParentId)) {
				serviceName = CATALOG_CONTENT_ITEMS;
			}
			return serviceName;
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			// The collection id is sent under both collectionId and id in every mode.
			params.put(COLLECTION_ID_KEY, mCollectionId);
			params.put(PARAM_ID_KEY, mCollectionId);
			if (!Utils.Strings.isBlankString(mSearchStr)) {
				params.put(TYPE_KEY, "contenthost");
				JSONObject searchJson = new JSONObject();
				// Here the parent id is left out only when null, not when blank.
				if (mParentId != null) {
					searchJson.put(PARENT_ID_KEY, mParentId);
				}
				searchJson.put(SORT_ORDER_KEY, 0);
				searchJson.put(TERM_KEY, mSearchStr);
				// Search options go out as a JSON string, not a nested object: collection "c1",
				// search "shoes" and parent "p1" give searchParams
				// {"parentId":"p1","sortOrder":0,"term":"shoes"}.
				params.put(SEARCH_PARAMS_KEY, searchJson.toString());
			} else if (!Utils.Strings.isBlankString(mParentId)) {
				JSONObject extraInfoJson = new JSONObject();
				extraInfoJson.put(PARENT_ID_KEY, mParentId);
				// The parent id is likewise sent inside a string-encoded extraInfo object.
				params.put(EXTRA_INFO_KEY, extraInfoJson.toString());
			} else {
				params.put(PARAM_ID_KEY, mCollectionId);
			}
		}

		@Override
		public IResponseHandler<ICatalogsPageData.ICatalogHeader, ICatalogsPageData.ICatalogsFeedItemData> getResponseHandler() {
			if (sParseResponder == null) {
				sParseResponder = new IResponseHandler<ICatalogHeader, ICatalogsPageData.ICatalogsFeedItemData>() {

					// previousHeader must not be null: each header field falls back to its value
					// when the response leaves that field out.
					@Override
					protected Pair<ICatalogsPageData.ICatalogHeader, List<ICatalogsPageData.ICatalogsFeedItemData>> parseResult(
							JSONObject resultJson,
							ICatalogsPageData.ICatalogHeader previousHeader) {

						List<ICatalogsPageData.ICatalogsFeedItemData> feedItemsList = null;

						CatalogFeedHeader header = new CatalogFeedHeader();
						header.mName = ParseUtils.getStringValueNotNull(
								resultJson, NAME_KEY, previousHeader.getName());
						header.mDescription = ParseUtils
								.getStringValueNotNull(
										resultJson,
										DESCRIPTION_KEY,
										previousHeader
												.getDescription());

						JSONObject meta = resultJson.optJSONObject(META_KEY);
						if (meta != null) {
							meta = meta.optJSONObject(IMAGES_KEY);
							header.mHeaderImage = ParseUtils
									.getStringValueNotNull(
											meta, HEADER_KEY,
											previousHeader
													.getHeaderImage());
						} else {
							header.mHeaderImage = previousHeader.getHeaderImage();
						}

						String collectionId = null;
						// A top-level id overrides collection.id: with
						// {"id":"a","collection":{"id":"b"}} every entry gets "a"; with only the
						// collection object it gets "b".
						JSONObject collection = resultJson.optJSONObject(COLLECTION_KEY);
						if (collection != null) {
							collectionId = ParseUtils.getStringValueNotNull(collection, ID_KEY);
						}
						collectionId = ParseUtils.getStringValueNotNull(resultJson, ID_KEY, collectionId);
						
						// With no items array the list stays null; an empty array gives an empty
						// list.
						JSONArray itemsJsonArray = resultJson.optJSONArray(ITEMS_KEY);
						if (itemsJsonArray != null) {
							int itemsArrLen = itemsJsonArray.length();
							feedItemsList = new ArrayList<ICatalogsPageData.ICatalogsFeedItemData>();
							for (int i = 0; i < itemsArrLen; i++) {
								// Each entry is stamped with the resolved collection id so a feed
								// opened from it later knows its collection.
								ICatalogsFeedItemData newItemData = new CatalogsFeedItemDataImpl(itemsJsonArray.optJSONObject(i), 
										collectionId);
								feedItemsList.add(newItemData);
								
							}
						}

						return new Pair<ICatalogsPageData.ICatalogHeader,
								List<ICatalogsPageData.ICatalogsFeedItemData>>(
								header,
								feedItemsList);
					}

				};
			}
			return sParseResponder;
		}

		@Override
		protected IPageData.IPageContent.IChannel createChannel() {
			// The channel has no title and reports no image, calling the callback straight away
			// with null.
			return new IPageData.IPageContent.IChannel() {

				@Override
				public String getTitle() {
					return null;
				}

				@Override
				public void getImage(IPageData.IPageContent.IChannel.ImageCallback callback) {
					callback.success(null);
				}
			};
		}

	}

}
