/*
 * Turns ordering JSON into a page model with three layers: page, feed and entry. Each entry
 * carries its own sub-option choices. A feed is built either from the page's feed JSON or from one
 * of its entries, and its request sends its parent id as `itemId`. The response handler then
 * parses the result into a header and a list of entries, after first recording the feed-wide
 * payment, tax and delivery data. Each entry is parsed fully when its type is "3" and only for
 * images otherwise. User choices live in tri-state sub-option items, which are read back by the
 * selection queries and serialized into order JSON.
 */
package com.zalnovio.app.pages.ordering.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page-level model that owns feeds of ordering entries and keeps the page-wide order,
 * delivery-dialog flag and personal details alongside them.
 */
public class OrderingPageDataImpl extends PageDataImpl<IOrderingPageData.IOrderingFeedData> implements IOrderingPageData{

    /**
     * Plain holder for a feed's header. The enclosing classes fill it by writing its fields
     * directly, so it needs no setters. Type defaults to "1" and the currency sign to an empty
     * string when nothing overwrites them.
     */
    private static class OrderingFeedHeader implements IOrderingHeader {

        private String mName = null;
        private String mDescription = null;
        private String mSubtitle = null;
        private String mHeaderImage = null;
        private String mType = "1";
        private String mCurrencySign = EMPTY_STRING;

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

        @Override
        public String getSubtitle() {
            return mSubtitle;
        }

        @Override
        public String getType() {
            return mType;
        }

        @Override
        public String getCurrencySign() {
            return mCurrencySign;
        }
    }

    /**
     * One ordering entry, which is either a purchasable item (type "3") or a category-like entry.
     * Besides the parsed catalogue data it holds the user's quantity and comments, and its
     * sub-options hold the per-item choices.
     */
    private static class OrderingFeedItemDataImpl implements IOrderingFeedItemData, Serializable {

        private static final String TYPE_KEY = "type";
        private static final String NAME_KEY = "name";
        public static final String VALUE_KEY = "value";
        private static final String DESCRIPTION_KEY = "description";
        private static final String HEADER_KEY = "header";
        private static final String DETAILS_KEY = "details";
        private static final String ID_KEY = "id";
        private static final String META_KEY = "meta";
        private static final String IMAGES_KEY = "images";
        private static final String MAIN_KEY = "main";
        private static final String THUMBNAIL_KEY = "thumbnail";
        private static final String URL_KEY = "url";
        private static final String GALLERY_KEY = "gallery";
        private static final String PAYMENT_KEY = "payment";
        private static final String PRICE_KEY = "price";
        private static final String SUB_OPTIONS_KEY = "subOptions";

        /**
         * Type value that marks an entry as a purchasable item. isItem compares against it, and
         * that check picks which parsing branch the constructor takes.
         */
        private static final String ITEM_TYPE = "3";

        /**
         * Keys written into the order JSON produced by convertSelectedToJSON. SubOption reads
         * ID_KEY from here as well.
         */
        public final static String COMMENTS = "comments";
        public final static String QUANTITY = "quantity";

        private String mThumbnailImage;
        private String mDescription;
        private String mDetails;
        private String mName;
        private String mMainImage;

        private ArrayList<ISubOption> mSubOptions;
        private String mType;
        private String mCollectionId;
        /**
         * Filled from the same "id" field as mId. A feed created from this entry therefore
         * requests its children by this entry's own id.
         */
        private String mParentId;
        private String mId;
        private String mCurrencySign;
        private double mPriceValue;

        private ArrayList<String> mImageGallery;

        private String mHeaderImage;

        /**
         * Shipping and tax start at zero and not fixed. They keep these values unless a matching
         * tax entry supplies them.
         */
        private double mShippingPrice = 0.0;
        private double mTaxPrice = 0.0;
        private boolean mIsShippingPriceFixed = false;
        private boolean mIsTaxPriceFixed = false;

        /**
         * Quantity starts at 1, and clearUserSelections puts it back to 1.
         */
        private int mQuantity = 1;

        private String mComments;

        public OrderingFeedItemDataImpl() {
        }

        /**
         * Parses one entry from its JSON. orderingId is the id of the result that lists the entry,
         * and currencySign is the feed's current sign. The common fields are read first, and then
         * the type decides whether the item fields or only the images are parsed.
         */
        public OrderingFeedItemDataImpl(JSONObject orderingData, String orderingId, String currencySign) {
            mId = ParseUtils.getStringValueNotNull(orderingData, ID_KEY);
            mName = ParseUtils.getStringValueNotNull(orderingData, NAME_KEY);
            mDescription = ParseUtils.getStringValueNotNull(orderingData, DESCRIPTION_KEY);
            mParentId = ParseUtils.getStringValueNotNull(orderingData, ID_KEY);
            // The type must be assigned before isItem is called below, because isItem reads mType.
            mType = ParseUtils.getStringValueNotNull(orderingData, TYPE_KEY);
            mCollectionId = orderingId;
            mSubOptions = new ArrayList<ISubOption>();
            JSONObject metaJson = orderingData.optJSONObject(META_KEY);

            mCurrencySign = currencySign;
            if (isItem()) {
                mId = ParseUtils.getStringValueNotNull(orderingData, ID_KEY);

                if(metaJson != null){
                    mDetails = ParseUtils.getStringValueNotNull(metaJson, DETAILS_KEY); // Details
                }

                JSONObject imagesJson = orderingData.optJSONObject(IMAGES_KEY); // Images Json
                if (imagesJson != null) {
                    JSONObject mainImageJson = imagesJson.optJSONObject(MAIN_KEY);
                    if (mainImageJson != null) {
                        mMainImage = ParseUtils.getStringValueNotNull(mainImageJson, URL_KEY); // Main Image
                    }
                    JSONObject thumbnailImageJson = imagesJson.optJSONObject(THUMBNAIL_KEY);
                    if (thumbnailImageJson != null) {
                        mThumbnailImage = ParseUtils.getStringValueNotNull(thumbnailImageJson, URL_KEY); // Thumbnail
                    }

                    JSONArray galleryJson = imagesJson.optJSONArray(GALLERY_KEY); // Images Gallery Json

                    // The gallery list is created only inside the images branch. An item without
                    // an images object keeps a null gallery, and an images object without a
                    // gallery array gives an empty list.
                    mImageGallery = new ArrayList<String>();
                    if (galleryJson != null) {
                        for (int i = 0; i < galleryJson.length(); i++) {
                            JSONObject imageJson = galleryJson.optJSONObject(i);
                            // Each gallery element contributes its "url" value in array order.
                            mImageGallery.add(ParseUtils.getStringValueNotNull(imageJson, URL_KEY)); // Gallery
                        }
                    }
                }

                JSONObject paymentJson = orderingData.optJSONObject(PAYMENT_KEY);
                if (paymentJson != null) {
                    // org.json's one-argument optDouble returns NaN when "price" is missing. So
                    // the price is NaN when a payment object has no price, but stays 0.0 when
                    // there is no payment object at all.
                    mPriceValue = paymentJson.optDouble(PRICE_KEY); // Price
                }

                JSONArray taxesJsonArray = null;
                if (paymentJson != null) {
                    taxesJsonArray = paymentJson.optJSONArray("taxes");
                }

                // Tax entries: type 2 is tax, type 1 is shipping
                if (taxesJsonArray != null) {
                    // Entries are applied in array order, so a later entry of the same type
                    // overwrites an earlier one. A missing value or flag keeps the current one.
                    // For example,
                    // [{type:2,data:{value:17}},{type:1,data:{value:5},isFixedAmount:true}] gives
                    // tax 17.0 not fixed and shipping 5.0 fixed.
                    for(int i = 0; i < taxesJsonArray.length(); i++) {
                        int type = taxesJsonArray.optJSONObject(i).optInt(TYPE_KEY);
                        if (OrderingFeedDataImpl.TYPE_TAX == type) {
                            JSONObject data = taxesJsonArray.optJSONObject(i).optJSONObject("data");
                            mTaxPrice = data.optDouble(VALUE_KEY, mTaxPrice);
                            mIsTaxPriceFixed = taxesJsonArray.optJSONObject(i).optBoolean("isFixedAmount", mIsTaxPriceFixed);

                        } else if (OrderingFeedDataImpl.TYPE_SHIPPING == type) {
                            JSONObject data = taxesJsonArray.optJSONObject(i).optJSONObject("data");
                            mShippingPrice = data.optDouble(VALUE_KEY, mShippingPrice);
                            mIsShippingPriceFixed = taxesJsonArray.optJSONObject(i).optBoolean("isFixedAmount", mIsShippingPriceFixed);
                        }
                    }
                }

                // Each sub-option JSON object becomes a SubOption in array order, and the list
                // keeps the order the server sent.
                JSONArray subOptionsData = orderingData.optJSONArray(SUB_OPTIONS_KEY);  //Sub Options
                if (subOptionsData != null) {
                    for (int i = 0; i < subOptionsData.length(); i++) {

                        ISubOption subOption = new SubOption(subOptionsData.optJSONObject(i));
                        mSubOptions.add(subOption);
                    }
                }

            } else {
                // Non-item entries read only the images. They get a header image as a plain string
                // plus main and thumbnail URLs. Price, taxes and details keep their defaults, and
                // the sub-option list stays empty.
                JSONObject imagesJson = orderingData.optJSONObject(IMAGES_KEY);
                if (imagesJson != null) {

                    mHeaderImage = ParseUtils.getStringValueNotNull(imagesJson, HEADER_KEY); // Header Image

                    JSONObject mainImageJson = imagesJson.optJSONObject(MAIN_KEY);
                    if (mainImageJson != null) {
                        mMainImage = ParseUtils.getStringValueNotNull(mainImageJson, URL_KEY); // Main Image
                    }
                    JSONObject thumbnailImageJson = imagesJson.optJSONObject(THUMBNAIL_KEY);
                    if (thumbnailImageJson != null) {
                        mThumbnailImage = ParseUtils.getStringValueNotNull(thumbnailImageJson, URL_KEY); // Thumbnail
                    }
                }
            }
        }

        @Override
        public boolean equals(Object object) {
            boolean equals = false;
            // Two entries are equal when their ids match, whatever their quantity, comments or
            // selections.
            if (object != null && object instanceof OrderingFeedItemDataImpl) {
                equals = this.mId.equals(((OrderingFeedItemDataImpl) object).mId);
            }
            return equals;
        }

        @Override
        public IOrderingFeedItemData cloneData() {

            // Builds a copy through the empty constructor. Sub-options are cloned one by one, so
            // changing the copy's selections leaves the original's alone.
            OrderingFeedItemDataImpl clonedFeedItem = new OrderingFeedItemDataImpl();
            clonedFeedItem.mId = mId;
            clonedFeedItem.mName = mName;
            clonedFeedItem.mComments = mComments;
            clonedFeedItem.mPriceValue = mPriceValue;
            clonedFeedItem.mQuantity = mQuantity;
            clonedFeedItem.mSubOptions = new ArrayList<ISubOption>();

            for (ISubOption subOption : mSubOptions){
                ISubOption clonedSubOption = subOption.cloneData();
                clonedFeedItem.mSubOptions.add(clonedSubOption);
            }

            clonedFeedItem.mCurrencySign = mCurrencySign;
            clonedFeedItem.mMainImage = mMainImage;
            clonedFeedItem.mThumbnailImage = mThumbnailImage;
            clonedFeedItem.mCollectionId = mCollectionId;
            clonedFeedItem.mDescription = mDescription;
            clonedFeedItem.mDetails = mDetails;
            clonedFeedItem.mHeaderImage = mHeaderImage;
            clonedFeedItem.mIsShippingPriceFixed = mIsShippingPriceFixed;
            // The gallery list is assigned by reference, so the copy and the original share the
            // same list object.
            clonedFeedItem.mImageGallery = mImageGallery;
            clonedFeedItem.mIsTaxPriceFixed = mIsTaxPriceFixed;
            clonedFeedItem.mParentId = mParentId;
            clonedFeedItem.mShippingPrice = mShippingPrice;
            clonedFeedItem.mTaxPrice = mTaxPrice;
            clonedFeedItem.mType = mType;

            return clonedFeedItem;
        }

        @Override
        public JSONObject convertSelectedToJSON() {
            // Produces {"id", "quantity", "comments", "subOptions":[{"id", "value":[{"id"}...]}]},
            // where each "value" lists the ids of that sub-option's currently selected items.
            JSONObject itemJSONObject = new JSONObject();

            try {
                // putOpt skips a null value, so a null comment leaves the "comments" key out of
                // the output.
                itemJSONObject.putOpt(ID_KEY, getId());
                itemJSONObject.putOpt(QUANTITY, getQuantity());
                itemJSONObject.putOpt(COMMENTS, getComments());

                JSONArray subOptionsArray = new JSONArray();

                for (ISubOption subOption : mSubOptions) {
                    JSONObject subOptionJSONObject = new JSONObject();
                    subOptionJSONObject.putOpt(ID_KEY, subOption.getId());
                    // The sub-option object is added to the array before its "value" is set. This
                    // works because the array holds the same object, so the later putOpt still
                    // shows up in the output.
                    subOptionsArray.put(subOptionJSONObject);
                    subOptionJSONObject.putOpt(VALUE_KEY, subOption.convertSelectedToJSONArray());
                }
                itemJSONObject.putOpt(SUB_OPTIONS_KEY, subOptionsArray);
            } catch (JSONException e) {
                // On a JSON failure the warning is logged and whatever was filled in so far is
                // still returned.
                Utils.Log.w(getClass().getName(), "Failed to convert item to json", e);
            }
            return itemJSONObject;
        }

        @Override
        public String getId() {
            return mId;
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
        public String getMainImage(){
            return mMainImage;
        }

        @Override
        public String getThumbnailImage(){
            return mThumbnailImage;
        }

        @Override
        public String getHeaderImage() {
            return mHeaderImage;
        }

        @Override
        public boolean isItem() {
            // Compares the entry's type string with "3". Any other type, including an empty one,
            // counts as a non-item.
            return mType.equals(ITEM_TYPE);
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
        public double getPriceValue() {
            return mPriceValue;
        }

        @Override
        public double getShippingPrice() {
            return mShippingPrice;
        }

        @Override
        public boolean isTaxPriceFixed() {
            return mIsTaxPriceFixed;
        }

        @Override
        public boolean isShippingPriceFixed() {
            return mIsShippingPriceFixed;
        }

        @Override
        public double getTaxPrice() {
            return mTaxPrice;
        }

        @Override
        public ArrayList<String> getImageGallery() {
            return mImageGallery;
        }

        @Override
        public ArrayList<ISubOption> getSubOptions() {
            return mSubOptions;
        }

        @Override
        public void setSubOptions(ArrayList<ISubOption> subOptions) {
            // Replaces the list reference itself. Later serialization and clearing work on the
            // list passed in here.
            this.mSubOptions = subOptions;
        }

        @Override
        public String getComments() {
            return mComments;
        }

        @Override
        public void setComments(String comments) {
            this.mComments = comments;
        }

        @Override
        public void setQuantity(int quantity) {
            this.mQuantity = quantity;
        }

        @Override
        public int getQuantity() {
            return mQuantity;
        }

        /**
         * Puts every sub-option back to its default selections and quantity back to 1. Comments
         * are left as they are.
         */
        @Override
        public void clearUserSelections() {
            ArrayList<ISubOption> subOptions = getSubOptions();
            for (ISubOption subOption : subOptions){
                subOption.clearUserSelections();
            }
            mQuantity = 1;
        }
    }

    /**
     * Feed of ordering entries. It also keeps the feed-wide data that the response handler
     * collects: the first payment provider, feed-level tax and shipping, delivery details and the
     * currency sign passed to each parsed entry.
     */
    public static class OrderingFeedDataImpl extends PageFeedImpl<IOrderingHeader, IOrderingFeedItemData> implements IOrderingFeedData {

        /**
         * Tax entry type codes. OrderingFeedItemDataImpl reads these too when it parses an item's
         * own taxes.
         */
        private static final int TYPE_SHIPPING = 1;
        private static final int TYPE_TAX = 2;

        private static final String TYPE_KEY = "type";
        private static final String NAME_KEY = "name";
        private static final String VALUE_KEY = "value";
        private static final String DESCRIPTION_KEY = "description";
        private static final String HEADER_KEY = "header";
        private static final String PAYMENT_KEY = "payment";
        private static final String CURRENCY_SIGN_KEY = "currencySign";
        private static final String META_KEY = "meta";
        private static final String IMAGES_KEY = "images";
        private static final String PARAMS_KEY = "params";
        private static final String ID_KEY = "id";
        private static final String ITEM_ID_KEY = "itemId";
        private static final String DATA_KEY = "data";
        private static final String DELIVERY_AREAS_KEY = "areas";
        private static final String DELIVERY_HOURS_KEY = "hours";
        private static final String DELIVERY_PHONE_KEY = "phone";
        private static final String ITEMS_KEY = "items";
        private static final String IS_FIXED_AMOUNT_KEY = "isFixedAmount";
        private static final String PROVIDERS_KEY = "providers";
        private static final String AUTH_DATA_KEY = "authData";
        public static final String ACCOUNT_NAME_KEY = "accountName";
        public static final String PUBLISHABLE_KEY = "publishableKey";
        public static final String PROVIDER_DATA_KEY = "providerData";
        public static final String PROVIDER_KEY_KEY = "providerKey";
        private static final String TAXES_KEY = "taxes";
        private String mCollectionId = null;
        /**
         * Sent as `itemId` by getParams. It comes from params.id for a JSON-built feed, and from
         * the entry's id for a feed built from an entry.
         */
        private String mParentId = null;

        /**
         * Set by addPaymentDataToFeed or extractDataFromItem. Every entry parsed afterwards gets
         * this value as its currency sign.
         */
        private String mCurrencySign;
        private String mDeliveryAreas;
        private String mDeliveryHours;
        private String mDeliveryPhone;

        private String mProviderId;
        private String mPublishableKey;
        private String mAccountName;
        private String mProviderKey;

        /**
         * First provider object from the payment JSON. Once it is set, addPaymentDataToFeed does
         * nothing on later calls, so the payment data is recorded only once per feed.
         */
        private JSONObject mPaymentProviderJson;
        private int mProviderType;

        /**
         * Created on first request by getResponseHandler and reused afterwards.
         */
        private IResponseHandler<IOrderingHeader, IOrderingFeedItemData> mParseResponder = null;

        private double mShippingPrice = 0.0;
        private double mTaxPrice = 0.0;
        private boolean mIsShippingPriceFixed = false;
        private boolean mIsTaxPriceFixed = false;

        private static final String ORDERING_CLIENT_ITEM_GET = "ORDERING_CLIENT_ITEM_GET";

        /**
         * Builds a child feed for a chosen entry. super(null) gives the base class no JSON, and
         * the ids and header come from the entry instead.
         */
        private OrderingFeedDataImpl(IOrderingFeedItemData feedItemData) {
            super(null);
            extractDataFromItem(feedItemData);
        }

        /**
         * Reads the feed's ids and header from the page's feed JSON. With null JSON every field
         * keeps its default, which clone relies on.
         */
        public OrderingFeedDataImpl(JSONObject feedJson) {
            super(feedJson);
            if (feedJson != null) {

                JSONObject params = feedJson.optJSONObject(PARAMS_KEY);
                if (params != null) {
                    // The collection id and the parent id both take params.id, so this feed
                    // requests its contents by that id.
                    mCollectionId = ParseUtils.getStringValueNotNull(params, ID_KEY); // mCollectionId - params - id == parentId
                    mParentId = mCollectionId;
                }

                JSONObject rootPaymentJson = feedJson.optJSONObject(PAYMENT_KEY);
                // The currency sign is taken from meta.currencySign only when the feed JSON also
                // has a payment object. Otherwise the header gets an empty string.
                String currencySign = EMPTY_STRING;

                if (rootPaymentJson != null) {

                    JSONObject rootMetaJson = feedJson.optJSONObject(META_KEY);
                    if (rootMetaJson != null){
                        currencySign = ParseUtils.getStringValueNotNull(rootMetaJson, CURRENCY_SIGN_KEY);
                    }
                }

                OrderingFeedHeader header = new OrderingFeedHeader();
                header.mName = ParseUtils.getStringValueNotNull(feedJson, NAME_KEY);
                header.mDescription = ParseUtils.getStringValueNotNull(feedJson, DESCRIPTION_KEY);
                header.mCurrencySign = currencySign;

                JSONObject meta = feedJson.optJSONObject(META_KEY);

                if (meta != null) {
                    JSONObject images = meta.optJSONObject(IMAGES_KEY);
                    header.mHeaderImage = ParseUtils.getStringValueNotNull(images, HEADER_KEY);
                }
                // mHeaderData is the header field inherited from PageFeedImpl, and the response
                // handler later receives it as the previous header.
                mHeaderData = header;
            }
        }

        @Override
        public void extractDataFromItem(IOrderingFeedItemData feedItemData) {
            mCollectionId = feedItemData.getCollectionId();
            mParentId = feedItemData.getParentId();

            OrderingFeedHeader header = new OrderingFeedHeader();
            header.mName = feedItemData.getName();
            header.mDescription = feedItemData.getDescription();
            header.mHeaderImage = feedItemData.getHeaderImage();
            header.mType = feedItemData.getType();
            mCurrencySign = feedItemData.getCurrencySign();
            header.mCurrencySign = mCurrencySign;

            mHeaderData= header;
        }

        @Override
        public IOrderingFeedData clone(){
            // The cast selects the JSON constructor, and null skips all parsing. The scalar fields
            // are then copied, and the provider JSON is shared by reference. The cached response
            // handler is not copied, so the clone creates its own on first use.
            OrderingFeedDataImpl feedImpl = new OrderingFeedDataImpl((JSONObject)null);
            feedImpl.mId = mId;
            feedImpl.mTitle = mTitle;
            feedImpl.mCollectionId = mCollectionId;
            feedImpl.mParentId = mParentId;
            feedImpl.mCurrencySign = mCurrencySign;
            feedImpl.mDeliveryAreas = mDeliveryAreas;
            feedImpl.mDeliveryHours = mDeliveryHours;
            feedImpl.mDeliveryPhone = mDeliveryPhone;
            feedImpl.mAccountName = mAccountName;
            feedImpl.mIsShippingPriceFixed = mIsShippingPriceFixed;
            feedImpl.mIsTaxPriceFixed = mIsTaxPriceFixed;
            feedImpl.mPaymentProviderJson = mPaymentProviderJson;
            feedImpl.mProviderId = mProviderId;
            feedImpl.mProviderKey = mProviderKey;
            feedImpl.mProviderType = mProviderType;
            feedImpl.mShippingPrice = mShippingPrice;
            feedImpl.mPublishableKey = mPublishableKey;
            feedImpl.mTaxPrice = mTaxPrice;

            // Only name, description and header image are copied into the new header, so its type
            // is "1" and its currency sign is empty.
            OrderingFeedHeader header = new OrderingFeedHeader();
            header.mName = mHeaderData.getName();
            header.mDescription = mHeaderData.getDescription();
            header.mHeaderImage = mHeaderData.getHeaderImage();

            feedImpl.mHeaderData= header;

            return feedImpl;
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
        protected String getServiceMapKey() {
            // Key under which the request for this feed's contents is looked up.
            return ORDERING_CLIENT_ITEM_GET;
        }

        @Override
        protected void getParams(JSONObject params) throws JSONException {
            // The request asks for the children of mParentId. For a feed built from an entry, that
            // is the entry's id.
            params.put(ITEM_ID_KEY, mParentId);
        }

        @Override
        public String getDeliveryAreas() {
            return mDeliveryAreas;
        }

        @Override
        public String getDeliveryHours() {
            return mDeliveryHours;
        }

        @Override
        public String getDeliveryPhone() {
            return mDeliveryPhone;
        }

        @Override
        public double getShippingPrice() {
            return mShippingPrice;
        }

        @Override
        public boolean isTaxPriceFixed() {
            return mIsTaxPriceFixed;
        }

        @Override
        public boolean isShippingPriceFixed() {
            return mIsShippingPriceFixed;
        }

        @Override
        public double getTaxPrice() {
            return mTaxPrice;
        }

        @Override
        public int getProviderType() {
            return mProviderType;
        }

        @Override
        public String getProviderId() {
            return mProviderId;
        }

        @Override
        public String getPublishableKey() {
            return mPublishableKey;
        }

        @Override
        public String getAccountName() {
            return mAccountName;
        }

        public String getProviderKey(){
            return mProviderKey;
        }

        @Override
        public JSONObject getPaymentProviderJson() {
            return mPaymentProviderJson;
        }

        @Override
        public IResponseHandler<IOrderingHeader, IOrderingFeedItemData> getResponseHandler() {
            // Built once per feed. Its parseResult also writes delivery and payment fields into
            // this feed.
            if(mParseResponder == null){
                mParseResponder = new IResponseHandler<IOrderingHeader, IOrderingFeedItemData>() {
                    @Override
                    protected Pair<IOrderingHeader, List<IOrderingFeedItemData>> parseResult(
                            JSONObject resultJson, IOrderingHeader previousHeader) {
                        // Stays null when the result has no "items" array, so callers get a header
                        // with a null list, not an empty one.
                        List<IOrderingFeedItemData> feedItemsList = null;

                        OrderingFeedHeader header = new OrderingFeedHeader();
                        // Each header field is read from the result with the previous header's
                        // value as the fallback argument. previousHeader must therefore not be
                        // null.
                        header.mName = ParseUtils.getStringValueNotNull(resultJson, NAME_KEY, previousHeader.getName());
                        header.mDescription = ParseUtils.getStringValueNotNull(resultJson, DESCRIPTION_KEY, previousHeader.getDescription());

                        header.mHeaderImage = ParseUtils.getStringValueNotNull(resultJson, HEADER_KEY, previousHeader.getHeaderImage()); // Header Image
                        header.mType = ParseUtils.getStringValueNotNull(resultJson, TYPE_KEY, previousHeader.getType());

                        // Payment json
                        JSONObject paymentJson = resultJson.optJSONObject(PAYMENT_KEY);
                        // Payment data is recorded before the entries are parsed below. That way
                        // the currency sign it sets reaches every new entry.
                        if(paymentJson != null){
                            addPaymentDataToFeed(paymentJson);
                            header.mCurrencySign = ParseUtils.getStringValueNotNull(paymentJson, CURRENCY_SIGN_KEY, previousHeader.getCurrencySign());
                        }
                        else{
                            header.mCurrencySign = previousHeader.getCurrencySign();
                        }

                        // Delivery Details json
                        JSONObject deliveryDetailsJson = resultJson.optJSONObject("deliveryDetails");
                        // Delivery fields change only when the result has a "deliveryDetails"
                        // object. Otherwise they keep earlier values.
                        if (deliveryDetailsJson != null){
                            mDeliveryAreas = ParseUtils.getStringValueNotNull(deliveryDetailsJson, DELIVERY_AREAS_KEY);
                            mDeliveryHours = ParseUtils.getStringValueNotNull(deliveryDetailsJson, DELIVERY_HOURS_KEY);
                            mDeliveryPhone = ParseUtils.getStringValueNotNull(deliveryDetailsJson, DELIVERY_PHONE_KEY);
                        }

                        // Items
                        String collectionId = ParseUtils.getStringValueNotNull(resultJson, ID_KEY);
                        // Each item is built with the result's own id as its collection id and the
                        // feed's current currency sign, in array order.
                        JSONArray itemsJsonArray = resultJson.optJSONArray(ITEMS_KEY);

                        if (itemsJsonArray != null) {
                            int itemsArrLen = itemsJsonArray.length();
                            feedItemsList = new ArrayList<IOrderingFeedItemData>();
                            for (int i = 0; i < itemsArrLen; i++) {
                                // The entries get mCurrencySign, the feed field, not the header's
                                // sign. With no payment data that field may still be unset for a
                                // JSON-built feed.
                                IOrderingFeedItemData newItemData = new OrderingFeedItemDataImpl(itemsJsonArray.optJSONObject(i), collectionId, mCurrencySign);
                                feedItemsList.add(newItemData);
                            }
                        }

                        return new Pair<IOrderingHeader, List<IOrderingFeedItemData>>(header, feedItemsList);
                    }
                };
            }
             return mParseResponder;
        }

        /**
         * Records the currency sign, the first payment provider and feed-level taxes. It runs at
         * most once per feed, because it is skipped once mPaymentProviderJson is set. If there is
         * no providers array the provider stays null, so a later payment object is parsed again.
         */
        private void addPaymentDataToFeed(JSONObject paymentJson){
            if (paymentJson != null && mPaymentProviderJson == null){

                mCurrencySign = ParseUtils.getStringValueNotNull(paymentJson, CURRENCY_SIGN_KEY);
                JSONArray rootProvidersJson = paymentJson.optJSONArray(PROVIDERS_KEY);
                if (rootProvidersJson != null) {
                    try {
                        // Only the first provider is used. An empty array throws here and is
                        // caught, and then every provider field stays unset.
                        mPaymentProviderJson = rootProvidersJson.getJSONObject(0);
                        mProviderType = mPaymentProviderJson.optInt(TYPE_KEY);
                        mProviderId = ParseUtils.getStringValueNotNull(mPaymentProviderJson, ID_KEY);
                        mProviderKey = ParseUtils.getStringValueNotNull(mPaymentProviderJson, PROVIDER_KEY_KEY);

                            // getJSONObject throws when "authData" or "providerData" is missing.
                            // The catch then leaves the remaining provider fields unset, but
                            // mPaymentProviderJson stays assigned.
                            JSONObject authDataJson = mPaymentProviderJson.getJSONObject(AUTH_DATA_KEY);
                            if (authDataJson != null) {
                                mPublishableKey = ParseUtils.getStringValueNotNull(authDataJson, PUBLISHABLE_KEY);
                            }

                            JSONObject providerDataJson = mPaymentProviderJson.getJSONObject(PROVIDER_DATA_KEY);
                            if (providerDataJson != null) {
                                mAccountName = ParseUtils.getStringValueNotNull(providerDataJson, ACCOUNT_NAME_KEY);
                            }
                    } catch (JSONException e) {
                    }
                }

                // Taxes are parsed outside the try, so a failure in the provider data does not
                // stop them. Repeated types overwrite in order, as with item taxes.
                JSONArray rootTaxesJsonArray = paymentJson.optJSONArray(TAXES_KEY); //RootPayment Taxes

                if (rootTaxesJsonArray != null){
                    for(int i = 0; i < rootTaxesJsonArray.length(); i++){
                        int type = rootTaxesJsonArray.optJSONObject(i).optInt(TYPE_KEY);

                        if(TYPE_TAX == type){
                            JSONObject data = rootTaxesJsonArray.optJSONObject(i).optJSONObject(DATA_KEY);
                            mTaxPrice = data.optDouble(VALUE_KEY, mTaxPrice);
                            mIsTaxPriceFixed = rootTaxesJsonArray.optJSONObject(i).optBoolean(IS_FIXED_AMOUNT_KEY, mIsTaxPriceFixed);

                        } else if (TYPE_SHIPPING == type) {
                            JSONObject data = rootTaxesJsonArray.optJSONObject(i).optJSONObject(DATA_KEY);
                            mShippingPrice = data.optDouble(VALUE_KEY, mShippingPrice);
                            mIsShippingPriceFixed = rootTaxesJsonArray.optJSONObject(i).optBoolean(IS_FIXED_AMOUNT_KEY, mIsShippingPriceFixed);
                        }
                    }
                }
            }
        }
    }

    /**
     * A named group of choices for an item, such as sizes. The items' tri-state selections decide
     * which are chosen, and singleSelection is passed on for callers to enforce.
     */
    private static class SubOption implements ISubOption, Serializable {

        private static final String ID_KEY = "id";
        private static final String NAME_KEY = "name";
        private static final String VALUE_KEY = "value";
        private static final String SINGLE_SELECTION_KEY = "singleSelection";

        private boolean mSingleSelection;
        private ArrayList<ISubOptionItem> mSubOptionItems;
        private String mId;
        private String mName;


        public SubOption(JSONObject jsonObject) {
            mId = ParseUtils.getStringValueNotNull(jsonObject, ID_KEY);
            mName = ParseUtils.getStringValueNotNull(jsonObject, NAME_KEY);
            // A group that does not state otherwise is single-selection.
            mSingleSelection = jsonObject.optBoolean(SINGLE_SELECTION_KEY, true);

            JSONArray valuesJsonArray = jsonObject.optJSONArray(VALUE_KEY);

            // The item list is created only when the "value" array is present. Non-object elements
            // are skipped, so the list can be shorter than the array.
            if (valuesJsonArray != null) {
                int count = valuesJsonArray.length();
                mSubOptionItems = new ArrayList<ISubOptionItem>();
                for (int i = 0; i < count; i++) {
                    JSONObject subOptionJson = valuesJsonArray.optJSONObject(i);
                    if (subOptionJson != null) {
                        ISubOptionItem subOptionItem = new SubOptionItem(subOptionJson);
                        mSubOptionItems.add(subOptionItem);
                    }
                }
            }
        }

        public SubOption() {
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public ArrayList<ISubOptionItem> getItems() {
            return mSubOptionItems;
        }

        @Override
        public boolean isSingleSelection() {
            return mSingleSelection;
        }

        /**
         * An item counts as chosen when the user set it to SELECTED, or when the user left it
         * unchanged and it is selected by default. A user DESELECTED overrides the default. For
         * example, a default-selected item that the user deselected leaves the group empty.
         */
        @Override
        public boolean isEmptySelection() {
            boolean emptySelection = true;
            for (ISubOptionItem item : mSubOptionItems) {
                if (item.isChangedByUser()) {
                    if (item.getUserSelection() == ISubOptionItem.UserSelection.SELECTED) {
                        emptySelection = false;
                        break;
                    }
                } else {
                    if (item.isSelectedByDefault()) {
                        emptySelection = false;
                        break;
                    }
                }
            }
            return emptySelection;
        }

        @Override
        public ISubOptionItem getSelectedItem() {
            // Returns the first chosen item in list order under the same rule, or null. For
            // example, with A selected by default and B set to SELECTED by the user, it returns A.
            ISubOptionItem selectedItem = null;
            for (ISubOptionItem item : mSubOptionItems) {
                if (item.isChangedByUser()) {
                    if (item.getUserSelection() == ISubOptionItem.UserSelection.SELECTED) {
                        selectedItem = item;
                        break;
                    }
                } else {
                    if (item.isSelectedByDefault()) {
                        selectedItem = item;
                        break;
                    }
                }
            }
            return selectedItem;
        }

        @Override
        public String getSelectedItemNames() {
            // Joins the names of all chosen items with ", " in list order. For the same A and B
            // this gives "A, B", and with nothing chosen an empty string.
            StringBuilder builder = new StringBuilder();
            for (ISubOptionItem item : mSubOptionItems) {
                if (item.isChangedByUser()) {
                    if (item.getUserSelection() == ISubOptionItem.UserSelection.SELECTED) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(item.getName());
                    }
                } else {
                    if (item.isSelectedByDefault()) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(item.getName());
                    }
                }
            }
            return builder.toString();
        }

        @Override
        public void deselectAllItems() {
            // Marks every item as user-changed and deselected, which also hides the defaults, so
            // the group reads as empty until items are selected again.
            for(ISubOptionItem item : mSubOptionItems){
                item.setUserSelection(ISubOptionItem.UserSelection.DESELECTED);
            }
        }

        @Override
        public void clearUserSelections() {
            // Returns every item to UNCHANGED, which brings back the selected-by-default items as
            // the current choice.
            for(ISubOptionItem item : mSubOptionItems){
                item.setUserSelection(ISubOptionItem.UserSelection.UNCHANGED);
            }
        }

        @Override
          public String[] getItemNames() {
            // Lists every item's name whatever its selection, with array positions matching the
            // item list.
            String[] names = new String[mSubOptionItems.size()];
            for (int i = 0; i < mSubOptionItems.size(); i++) {
                names[i] = mSubOptionItems.get(i).getName();
            }
            return names;
        }

        @Override
        public JSONArray convertSelectedToJSONArray() {

            // Collects {"id"} objects for the chosen items under the same rule, in list order.
            // With nothing chosen the array is empty.
            JSONArray array = new JSONArray();

            try {
                JSONObject subOptionJSONObject;

                for (ISubOptionItem item : mSubOptionItems) {
                    if (item.isChangedByUser()) {
                        if (item.getUserSelection() == ISubOptionItem.UserSelection.SELECTED) {
                            subOptionJSONObject = new JSONObject();
                            subOptionJSONObject.putOpt(OrderingFeedItemDataImpl.ID_KEY, item.getId());
                            array.put(subOptionJSONObject);
                        }
                    } else {
                        if (item.isSelectedByDefault()) {
                            subOptionJSONObject = new JSONObject();
                            subOptionJSONObject.putOpt(OrderingFeedItemDataImpl.ID_KEY, item.getId());
                            array.put(subOptionJSONObject);
                        }
                    }
                }
            } catch (JSONException e) {
                Utils.Log.w(getClass().getName(), "Failed to convert sub option item to json array");
            }
            return array;
        }

        @Override
        public ISubOption cloneData() {

            // Deep copy: each item is cloned, so the copy's selections change independently of the
            // original's.
            SubOption subOption = new SubOption();

            ArrayList<ISubOptionItem> clonedSubOptionItems = new ArrayList<ISubOptionItem>();
            for( ISubOptionItem subOptionItem : mSubOptionItems) {
                clonedSubOptionItems.add(subOptionItem.cloneData());
            }

            subOption.mSubOptionItems = clonedSubOptionItems;
            subOption.mName = mName;
            subOption.mId = mId;
            subOption.mSingleSelection = mSingleSelection;

            return subOption;
        }
    }

    /**
     * One choice inside a sub-option. It keeps the server default separate from the user's
     * tri-state selection, so clearing restores the default.
     */
    private static class SubOptionItem implements ISubOptionItem, Serializable {
        private static final  String ID_KEY = "id";
        private static final  String NAME_KEY = "name";
        private static final  String SELECTED_KEY = "selected";

        public String mId;
        public String mName;
        private boolean mSelectedByDefault = false;
        /**
         * UNCHANGED means the user has not touched the item, and then isSelectedByDefault decides
         * the outcome. SELECTED or DESELECTED override it.
         */
        private UserSelection mUserSelection = UserSelection.UNCHANGED;

        public SubOptionItem(JSONObject jsonObject) {
            mId = ParseUtils.getStringValueNotNull(jsonObject, ID_KEY);
            mName = ParseUtils.getStringValueNotNull(jsonObject, NAME_KEY);
            mSelectedByDefault = jsonObject.optBoolean(SELECTED_KEY, false);
        }

        public SubOptionItem() {
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public boolean isSelectedByDefault() {
            return mSelectedByDefault;
        }


        @Override
        public void setUserSelection(UserSelection userSelection) {
            mUserSelection = userSelection;
        }

        @Override
        public ISubOptionItem cloneData() {
            SubOptionItem subOptionItem = new SubOptionItem();
            subOptionItem.mId = mId;
            subOptionItem.mName = mName;
            subOptionItem.mSelectedByDefault = mSelectedByDefault;
            // The user's current selection is copied too, so a cloned item keeps its choice.
            subOptionItem.mUserSelection = mUserSelection;

            return subOptionItem;
        }

        @Override
        public boolean isChangedByUser(){
            return mUserSelection != UserSelection.UNCHANGED;
        }

        @Override
        public UserSelection getUserSelection(){
            return mUserSelection;
        }
    }

    /**
     * Default currency sign for headers and feeds that have no sign in their JSON.
     */
    public static final String EMPTY_STRING = "";

    /**
     * Page-wide state kept beside the feeds. cloneData passes the order and the dialog flag on to
     * page copies.
     */
    private Order mOrder;
    private boolean mDialogDisplayed = false;
    private PersonalDetails mPersonalDetails;

    public OrderingPageDataImpl(JSONObject pageDataJson) {
        super(pageDataJson);
    }

    public OrderingPageDataImpl(IPageData source) {
        super(source);
    }

    @Override
    protected IOrderingFeedData buildContentData(JSONObject feedJson) {
        IOrderingFeedData orderingCardFeed = null;
        if (feedJson != null) {
            orderingCardFeed = new OrderingFeedDataImpl(feedJson);
        }
        return orderingCardFeed;
    }

    @Override
    public IOrderingFeedData createFeed(IOrderingFeedItemData feedItemData) {
        IOrderingFeedData feedImpl = null;
        if (feedItemData != null) {
            feedImpl = new OrderingFeedDataImpl(feedItemData);
        }
        return feedImpl;
    }

    @Override
    public IOrderingPageData cloneData(IOrderingFeedData feedData) {
        // The copy constructor copies the base page data. Only the dialog flag and the order
        // reference are carried over here, so personal details start null on the copy. The given
        // feed is then added to the new page.
        OrderingPageDataImpl newDataObject = new OrderingPageDataImpl(this);

        newDataObject.mDialogDisplayed = mDialogDisplayed;
        newDataObject.mOrder = mOrder;

        newDataObject.addFeed(feedData);

        return newDataObject;
    }

    @Override
    public void setDialogDisplayed(boolean displayed) {
        mDialogDisplayed = true;
    }

    @Override
    public boolean isDeliveryDialogDisplayed() {
        return mDialogDisplayed;
    }


    @Override
    public void setOrder(Order order) {
        mOrder = order;
    }

    @Override
    public Order getOrder() {
        return mOrder;
    }

    @Override
    public PersonalDetails getPersonalDetails() {
        return mPersonalDetails;
    }

    @Override
    public void setPersonalDetails(PersonalDetails personalDetails) {
        mPersonalDetails = personalDetails;
    }
}
