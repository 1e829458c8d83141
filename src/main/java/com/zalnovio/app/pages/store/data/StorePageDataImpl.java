/*
 * Creates and parses store feeds on top of PageDataImpl and PageFeedImpl. The page data makes four
 * kinds of feed: the page's own feed from JSON, a child feed from a tapped category, and search
 * and cart feeds cloned from an existing feed so that collection, parent, catalog and header carry
 * over. Each feed supplies its request (service key, query params, and for the cart a JSON body
 * and header). Each reply is parsed into a new header plus items, and every item takes the
 * header's currency, payment provider and default hide flags. Items double as variants, parsed
 * recursively, filling in price and taxes from their parent.
 */
package com.zalnovio.app.pages.store.data;

import android.content.Context;
import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.cart.ICartItem;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's data: a collection (the page's feed, params.id) of categories and items, read a level at a time
 * (STORE_COLLECTION_GET, by collection and parent, with sort and search terms), and the cart's lines read back as
 * items (STORE_CART_ITEMS_POST, one item per line, in the cart's order). Every list reply carries the collection's
 * header: name, type ("1" the root), totalItems, taxable, hide flags and payment {currencySign, providers}.
 */
public class StorePageDataImpl extends PageDataImpl<IStorePageData.IStoreFeedData> implements IStorePageData {

	public StorePageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	/**
	 * Copy constructor; cloneData builds from it and then adds the new feed.
	 */
	public StorePageDataImpl(IPageData source) {
		super(source);
	}

	@Override
	protected IStoreFeedData buildContentData(JSONObject feedJson) {
		// A null feed JSON gives a null feed, not an empty one.
		return feedJson == null ? null : new StoreFeedDataImpl(feedJson);
	}

	@Override
	public IStorePageData cloneData(IStoreFeedData newFeed) {
		// Builds a new page data from this one and adds newFeed to that copy.
		StorePageDataImpl data = new StorePageDataImpl(this);
		data.addFeed(newFeed);
		return data;
	}

	@Override
	public IStoreFeedData createCartFeed(IStoreFeedData feed, String collectionId, Context context) {
		// Delegates to the feed, which clones itself on its own collection id. The collectionId
		// argument here becomes the cart feed's parent id, and getPostParams uses that id to load
		// the stored cart.
		return feed.createCartFeedData(collectionId, context);
	}

	@Override
	public IStoreFeedData createFeed(IStoreFeedItemData item) {
		return new StoreFeedDataImpl(item);
	}

	@Override
	public IStoreFeedData createSearchFeed(IStoreFeedData feed, String searchString) {
		// The search feed is a clone on the same collection: it keeps parent, catalog id and
		// header, but sort returns to an empty field and order 0.
		IStoreFeedData searchFeed = feed.clone(feed.getCollectionId());
		searchFeed.setSearchString(searchString);
		return searchFeed;
	}

	/**
	 * Header values for one feed. It has no setters, so the enclosing class assigns its fields
	 * directly.
	 */
	private static class StoreHeader implements IStoreHeader {
		private String mType;
		/**
		 * Taxable until a reply says otherwise; the currency sign below likewise starts empty
		 * rather than null.
		 */
		private boolean mTaxable = true;
		private String mName;
		private String mDescription;
		private int mTotalItems;
		private String mHeaderImage;
		private String mCurrencySign = "";
		private JSONObject mPaymentProviderJson;
		private boolean mHideCounters;
		private boolean mHideSort;
		private boolean mHideSearch;

		@Override
		public String getType() {
			return mType;
		}

		@Override
		public boolean getTaxable() {
			return mTaxable;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getSubtitle() {
			// Subtitle and description return the same text.
			return mDescription;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public int getTotalItems() {
			return mTotalItems;
		}

		@Override
		public String getHeaderImage() {
			return mHeaderImage;
		}

		@Override
		public String getCurrencySign() {
			return mCurrencySign;
		}

		@Override
		public JSONObject getPaymentProviderJson() {
			return mPaymentProviderJson;
		}

		@Override
		public boolean getHideCounters() {
			return mHideCounters;
		}

		@Override
		public boolean getHideSort() {
			return mHideSort;
		}

		@Override
		public boolean getHideSearch() {
			return mHideSearch;
		}
	}

	/** A category or an item of the store, and also an item's variant */
	private static class StoreItem implements IStoreFeedItemData, IStoreItemVariant {
		/**
		 * Default when "type" is missing; isItem compares against it, so any other type makes
		 * isItem false.
		 */
		private static final String ITEM_TYPE = "item";

		private String mId;
		private String mType;
		private String mCollectionId;
		private String mName;
		private String mDescription;
		private String mDetails;
		private int mTotalItems;
		private boolean mHideCounters;
		private boolean mHideSort;
		private boolean mHideSearch;
		private String mThumbnailImage;
		private String mMainImage;
		private String mHeaderImage;
		/**
		 * Starts empty and gains one entry per gallery element, null for an element without a url.
		 */
		private ArrayList<String> mImageGallery = new ArrayList<String>();
		private double mPrice;
		private String mCurrencySign;
		private JSONObject mPaymentProviderJson;
		private double mShippingPrice;
		private double mTaxPrice;
		private boolean mShippingPriceFixed;
		private boolean mTaxPriceFixed;
		private int mInventoryStatus;
		private int mInventoryStock;
		private JSONObject mMeta;
		/**
		 * Option name mapped to its values, in reply order; a repeated name replaces the earlier
		 * values but keeps the first position.
		 */
		private LinkedHashMap<String, ArrayList<String>> mOptions = new LinkedHashMap<String, ArrayList<String>>();
		private ArrayList<StoreItem> mVariants = new ArrayList<StoreItem>();
		// variant
		private ArrayList<Integer> mOptionSelect = new ArrayList<Integer>();
		private int mStatus;
		private boolean mIsDefault;
		private boolean mIsDisabled;
		// the shopper's choice
		private int mCartItemStatus;
		private String mSelectedVariant;
		/**
		 * Defaults to 1, so an item not yet touched counts as one unit.
		 */
		private int mSelectedQuantity = 1;
		/**
		 * Null until setOptionSelection is called; unlike mOptionSelect, it is never filled from
		 * JSON.
		 */
		private ArrayList<Integer> mOptionSelection;

		/**
		 * Parses one item or variant. The feed supplies the collection id and header, and the
		 * header supplies currency, payment provider and the default hide flags. Numeric and
		 * boolean fields absent from the JSON stay 0 or false unless a default is given below.
		 */
		StoreItem(JSONObject json, String collectionId, StoreHeader header) {
			mId = ParseUtils.getStringValueNotNull(json, "id");
			mType = ParseUtils.getStringValueNotNull(json, "type", ITEM_TYPE);
			mCollectionId = collectionId;
			mName = ParseUtils.getStringValueNotNull(json, "name");
			mDescription = ParseUtils.getStringValueNotNull(json, "description");
			mTotalItems = json.optInt("totalItems");
			// Hide flags fall back to the header's, so a category without its own flags inherits
			// the collection's.
			mHideCounters = json.optBoolean("hideCounters", header.mHideCounters);
			mHideSort = json.optBoolean("hideSort", header.mHideSort);
			mHideSearch = json.optBoolean("hideSearch", header.mHideSearch);
			mCurrencySign = header.mCurrencySign;
			mPaymentProviderJson = header.mPaymentProviderJson;
			// Without an images object, all image fields stay null and the gallery stays empty.
			JSONObject images = json.optJSONObject("images");
			if (images != null) {
				mThumbnailImage = url(images.optJSONObject("thumbnail"));
				mMainImage = url(images.optJSONObject("main"));
				// The header image falls back to the main image's url.
				mHeaderImage = ParseUtils.getStringValueNotNull(images, "header", mMainImage);
				JSONArray gallery = images.optJSONArray("gallery");
				for (int i = 0; gallery != null && i < gallery.length(); i++) {
					mImageGallery.add(url(gallery.optJSONObject(i)));
				}
			}
			mMeta = json.optJSONObject("meta");
			// After this, meta is never null, so getMeta callers and the details lookup need no
			// null check.
			if (mMeta == null) {
				mMeta = new JSONObject();
			}
			mDetails = ParseUtils.getStringValueNotNull(mMeta, "details");
			JSONObject payment = json.optJSONObject("payment");
			if (payment != null) {
				// A price of 0 here is what a variant reads as "take the parent's price" further
				// down.
				mPrice = payment.optDouble("price", 0);
				JSONArray taxes = payment.optJSONArray("taxes");
				// Tax entries: type 2 is tax, type 1 is shipping
				for (int i = 0; taxes != null && i < taxes.length(); i++) {
					JSONObject tax = taxes.optJSONObject(i);
					// The amount is data.value, or 0 when absent. A later entry of the same type
					// overwrites an earlier one, and entries of other types are ignored.
					double value = tax.optJSONObject("data") == null ? 0 : tax.optJSONObject("data").optDouble("value", 0);
					if (tax.optInt("type") == 2) {
						mTaxPrice = value;
						mTaxPriceFixed = tax.optBoolean("isFixedAmount");
					} else if (tax.optInt("type") == 1) {
						mShippingPrice = value;
						mShippingPriceFixed = tax.optBoolean("isFixedAmount");
					}
				}
			}
			JSONObject inventory = json.optJSONObject("inventory");
			mInventoryStatus = inventory == null ? 0 : inventory.optInt("status");
			// Stock is -1 when there is no inventory object or it has no stock value; status is
			// then 0.
			mInventoryStock = inventory == null ? -1 : inventory.optInt("stock", -1);
			JSONArray options = json.optJSONArray("options");
			for (int i = 0; options != null && i < options.length(); i++) {
				JSONArray values = options.optJSONObject(i).optJSONArray("values");
				ArrayList<String> list = new ArrayList<String>();
				for (int j = 0; values != null && j < values.length(); j++) {
					list.add(values.optString(j));
				}
				mOptions.put(options.optJSONObject(i).optString("name"), list);
			}
			JSONArray variants = json.optJSONArray("variants");
			for (int i = 0; variants != null && i < variants.length(); i++) {
				// Variants go through this same constructor, so they share the collection id and
				// header defaults before the parent's values are applied.
				StoreItem variant = new StoreItem(variants.optJSONObject(i), collectionId, header);
				// With item price 20, a variant priced 0 ends up at 20, while a variant priced 25
				// keeps 25.
				if (variant.mPrice == 0) {
					variant.mPrice = mPrice;
				}
				// a variant without its own taxes has the item's
				if (variant.mTaxPrice == 0 && variant.mShippingPrice == 0) {
					// Both amounts must be 0 for the copy: a variant with only shipping 5 keeps
					// tax 0 and does not get the item's tax.
					variant.mTaxPrice = mTaxPrice;
					variant.mTaxPriceFixed = mTaxPriceFixed;
					variant.mShippingPrice = mShippingPrice;
					variant.mShippingPriceFixed = mShippingPriceFixed;
				}
				mVariants.add(variant);
			}
			JSONArray optionSelect = json.optJSONArray("optionSelect");
			for (int i = 0; optionSelect != null && i < optionSelect.length(); i++) {
				mOptionSelect.add(optionSelect.optInt(i));
			}
			mStatus = json.optInt("status");
			mIsDefault = json.optBoolean("isDefault");
			mIsDisabled = json.optBoolean("isDisabled");
		}

		/**
		 * Null for a missing image object; otherwise its "url", or null when that key is absent.
		 */
		private static String url(JSONObject image) {
			return image == null ? null : ParseUtils.getStringValueNotNull(image, "url", null);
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
		public void setCollectionId(String id) {
			mCollectionId = id;
		}

		/**
		 * Returns the item's own id, the same value as getId.
		 */
		@Override
		public String getParentId() {
			return mId;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public String getHeaderImage() {
			return mHeaderImage;
		}

		@Override
		public int getTotalItems() {
			return mTotalItems;
		}

		@Override
		public boolean isItem() {
			return ITEM_TYPE.equals(mType);
		}

		@Override
		public String getThumbnailImage() {
			return mThumbnailImage;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getMainImage() {
			return mMainImage;
		}

		@Override
		public double getPriceValue() {
			return mPrice;
		}

		@Override
		public int getInventoryStatus() {
			return mInventoryStatus;
		}

		@Override
		public int getInventoryStock() {
			return mInventoryStock;
		}

		@Override
		public JSONObject getMeta() {
			return mMeta;
		}

		@Override
		public JSONObject getPaymentProviderJson() {
			return mPaymentProviderJson;
		}

		@Override
		public ArrayList<String> getImageGallery() {
			return mImageGallery;
		}

		@Override
		public boolean isShippingPriceFixed() {
			return mShippingPriceFixed;
		}

		@Override
		public boolean isTaxPriceFixed() {
			return mTaxPriceFixed;
		}

		@Override
		public double getShippingPrice() {
			return mShippingPrice;
		}

		@Override
		public double getTaxPrice() {
			return mTaxPrice;
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public String getDetails() {
			return mDetails;
		}

		@Override
		public String getCurrencySign() {
			return mCurrencySign;
		}

		@Override
		public int getCartItemStatus() {
			return mCartItemStatus;
		}

		@Override
		public void setCartItemStatus(int status) {
			mCartItemStatus = status;
		}

		/**
		 * Returns the item's own lists rather than copies, so changes by callers change the item.
		 */
		@Override
		public ArrayList<StoreItem> getVariants() {
			return mVariants;
		}

		@Override
		public LinkedHashMap<String, ArrayList<String>> getOptions() {
			return mOptions;
		}

		@Override
		public int getSelectedQuantity() {
			return mSelectedQuantity;
		}

		@Override
		public void setSelectedQuantity(int selectedQuantity) {
			mSelectedQuantity = selectedQuantity;
		}

		@Override
		public String getSelectedVariant() {
			return mSelectedVariant;
		}

		@Override
		public void setSelectedVariant(String variantId) {
			mSelectedVariant = variantId;
		}

		@Override
		public ArrayList<Integer> getOptionSelection() {
			return mOptionSelection;
		}

		@Override
		public void setOptionSelection(ArrayList<Integer> selectionIndex) {
			mOptionSelection = selectionIndex;
		}

		@Override
		public boolean getHideCounters() {
			return mHideCounters;
		}

		@Override
		public boolean getHideSort() {
			return mHideSort;
		}

		@Override
		public boolean getHideSearch() {
			return mHideSearch;
		}

		@Override
		public ArrayList<Integer> getOptionSelect() {
			return mOptionSelect;
		}

		@Override
		public int getStatus() {
			return mStatus;
		}

		@Override
		public boolean isDefault() {
			return mIsDefault;
		}

		@Override
		public boolean isDisabled() {
			return mIsDisabled;
		}
	}

	/**
	 * One request-and-parse unit for a level of a collection or for the cart; mIsCart switches the
	 * service key, body and headers.
	 */
	private static class StoreFeedDataImpl extends PageFeedImpl<IStoreHeader, IStoreFeedItemData> implements IStoreFeedData {

		private static final String STORE_COLLECTION_GET = "STORE_COLLECTION_GET";
		private static final String STORE_CART_ITEMS_POST = "STORE_CART_ITEMS_POST";

		/**
		 * Collection and parent pick the level to fetch; a non-null catalog id replaces the parent
		 * in the request.
		 */
		private String mCollectionId;
		private String mParentId;
		private String mCatalogId;
		private String mSearchString;
		/**
		 * Empty rather than null, so the request always carries a sortField string.
		 */
		private String mSortField = "";
		private int mSortOrder;
		/**
		 * Set only by setIsCartRequest; clones start as non-cart feeds.
		 */
		private boolean mIsCart;
		/**
		 * Application context, set only for cart feeds and used to read the stored cart.
		 */
		private Context mContext;

		/**
		 * The page's own feed. The collection id from params.id is also its starting parent, and
		 * both stay null without params. The header starts with the feed's title as its name.
		 */
		StoreFeedDataImpl(JSONObject feedJson) {
			super(feedJson);
			JSONObject params = feedJson == null ? null : feedJson.optJSONObject("params");
			if (params != null) {
				mCollectionId = ParseUtils.getStringValueNotNull(params, "id");
				mParentId = mCollectionId;
			}
			StoreHeader header = new StoreHeader();
			header.mName = mTitle;
			mHeaderData = header;
		}

		/** The feed of a category's items */
		StoreFeedDataImpl(IStoreFeedItemData item) {
			// No JSON reaches the base class. The item's id becomes the parent for the request,
			// and the header is seeded from the item's fields.
			super(null);
			mCollectionId = item.getCollectionId();
			mParentId = item.getId();
			StoreHeader header = new StoreHeader();
			header.mName = item.getName();
			header.mDescription = item.getDescription();
			header.mHeaderImage = item.getHeaderImage();
			header.mTotalItems = item.getTotalItems();
			header.mType = item.getType();
			header.mHideCounters = item.getHideCounters();
			header.mHideSort = item.getHideSort();
			header.mHideSearch = item.getHideSearch();
			header.mCurrencySign = item.getCurrencySign();
			header.mPaymentProviderJson = item.getPaymentProviderJson();
			mHeaderData = header;
		}

		@Override
		public String getCollectionId() {
			return mCollectionId;
		}

		@Override
		public void setCatalogId(String catalogId) {
			mCatalogId = catalogId;
		}

		@Override
		public String getCatalogId() {
			return mCatalogId;
		}

		@Override
		public String getParentId() {
			return mParentId;
		}

		/**
		 * Clones on this feed's collection id, then turns the clone into a cart request with
		 * parentId as the cart's key and this feed's payment provider.
		 */
		@Override
		public IStoreFeedData createCartFeedData(String parentId, Context context) {
			StoreFeedDataImpl cart = (StoreFeedDataImpl) clone(mCollectionId);
			cart.setIsCartRequest(parentId, context, getHeader().getPaymentProviderJson());
			return cart;
		}

		@Override
		public void setIsCartRequest(String parentId, Context context, JSONObject payment) {
			mIsCart = true;
			mParentId = parentId;
			// Keeps the application context rather than the caller's, so the feed holds no
			// activity.
			mContext = context.getApplicationContext();
			((StoreHeader) mHeaderData).mPaymentProviderJson = payment;
		}

		@Override
		public String getSearchString() {
			return mSearchString;
		}

		@Override
		public void setSearchString(String searchString) {
			mSearchString = searchString;
		}

		@Override
		public String getSortField() {
			return mSortField;
		}

		@Override
		public int getSortOrder() {
			return mSortOrder;
		}

		@Override
		public void setSortParams(String sortField, int sortOrder) {
			// A null sort field is stored as an empty string.
			mSortField = sortField == null ? "" : sortField;
			mSortOrder = sortOrder;
		}

		/**
		 * Returns a fresh feed that copies parent and catalog id and shares this feed's header
		 * object itself. Search, sort and cart state start at their defaults.
		 */
		@Override
		public IStoreFeedData clone(String newCollectionId) {
			// The cast picks the JSON constructor; a bare null would match both constructors.
			StoreFeedDataImpl feed = new StoreFeedDataImpl((JSONObject) null);
			feed.mCollectionId = newCollectionId;
			feed.mParentId = mParentId;
			feed.mCatalogId = mCatalogId;
			feed.mHeaderData = mHeaderData;
			return feed;
		}

		@Override
		protected String getServiceMapKey() {
			// Cart feeds post the stored cart, and all other feeds fetch a collection level.
			return mIsCart ? STORE_CART_ITEMS_POST : STORE_COLLECTION_GET;
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			params.put("collectionId", mCollectionId);
			// The catalog id wins when set: catalog "c7" with parent "p1" sends parentId "c7".
			params.put("parentId", mCatalogId != null ? mCatalogId : mParentId);
			params.put("sortField", mSortField);
			params.put("sortOrder", mSortOrder);
			// With no search, an empty term is sent.
			params.put("term", mSearchString == null ? "" : mSearchString);
		}

		/** The cart's lines, posted to the cart service */
		@Override
		public void getPostParams(Map<String, Object> parameters) {
			// Only cart feeds add a body; for other feeds the parameters are left untouched.
			if (!mIsCart) {
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<ICartItem> cart = (ArrayList<ICartItem>) Utils.FileManager.getObjectFromFile(mParentId, mContext);
			try {
				JSONArray lines = new JSONArray();
				for (int i = 0; cart != null && i < cart.size(); i++) {
					// Each line becomes {id, meta, quantity} in the stored list's order, with meta
					// taken from the line's variant meta.
					lines.put(new JSONObject().put("id", cart.get(i).getId()).put("meta", cart.get(i).getVariantMeta())
							.put("quantity", cart.get(i).getQuantity()));
				}
				// The whole body, {"items":[...]}, is stored under "%entity" as a UTF-8
				// StringEntity.
				parameters.put("%entity", new StringEntity(new JSONObject().put("items", lines).toString(), "UTF-8"));
			} catch (JSONException e) {
				// On a JSON error the failure is logged and no body is added.
				Utils.Log.e("StorePageDataImpl", "getPostParams", e);
			}
		}

		@Override
		public void getHeaders(java.util.HashMap<String, String> headers) {
			// Content-Type is added only for cart posts, to match their JSON body.
			if (mIsCart) {
				headers.put("Content-Type", "application/json");
			}
		}

		@Override
		public IResponseHandler<IStoreHeader, IStoreFeedItemData> getResponseHandler() {
			return new IResponseHandler<IStoreHeader, IStoreFeedItemData>() {
				@Override
				protected Pair<IStoreHeader, List<IStoreFeedItemData>> parseResult(JSONObject result, IStoreHeader oldHeader) {
					StoreHeader header = new StoreHeader();
					header.mType = ParseUtils.getStringValueNotNull(result, "type", oldHeader.getType());
					header.mName = ParseUtils.getStringValueNotNull(result, "name", oldHeader.getName());
					header.mDescription = ParseUtils.getStringValueNotNull(result, "description", oldHeader.getDescription());
					header.mHeaderImage = ParseUtils.getStringValueNotNull(result, "header", oldHeader.getHeaderImage());
					header.mTotalItems = result.optInt("totalItems", oldHeader.getTotalItems());
					header.mTaxable = result.optBoolean("taxable", oldHeader.getTaxable());
					header.mHideCounters = result.optBoolean("hideCounters", oldHeader.getHideCounters());
					header.mHideSort = result.optBoolean("hideSort", oldHeader.getHideSort());
					header.mHideSearch = result.optBoolean("hideSearch", oldHeader.getHideSearch());
					header.mCurrencySign = oldHeader.getCurrencySign();
					header.mPaymentProviderJson = oldHeader.getPaymentProviderJson();
					JSONObject payment = result.optJSONObject("payment");
					if (payment != null) {
						// With a payment object present, the sign is read from it, and the
						// provider becomes the first entry of providers. A payment object without
						// providers clears the provider to null.
						header.mCurrencySign = ParseUtils.getStringValueNotNull(payment, "currencySign");
						JSONArray providers = payment.optJSONArray("providers");
						header.mPaymentProviderJson = providers == null ? null : providers.optJSONObject(0);
					}
					List<IStoreFeedItemData> items = new ArrayList<IStoreFeedItemData>();
					JSONArray itemsJson = result.optJSONArray("items");
					for (int i = 0; itemsJson != null && i < itemsJson.length(); i++) {
						// Items are built with the new header, so they get this reply's currency,
						// provider and hide flags, plus this feed's collection id.
						items.add(new StoreItem(itemsJson.optJSONObject(i), mCollectionId, header));
					}
					return new Pair<IStoreHeader, List<IStoreFeedItemData>>(header, items);
				}
			};
		}

		@Override
		public boolean isMissingData() {
			return false;
		}
	}
}
