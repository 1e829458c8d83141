/*
 * Parses a review page's JSON into review feeds. Each feed carries the request details for the
 * review service, and once that service replies, a header plus a list of review items.
 * ReviewPageDataImpl wraps each feed object in a ReviewFeedDataImpl. Its constructor reads the
 * title, query, type, extra info and provider image URL. getServiceMapKey and getParams supply the
 * service name and request parameters. The shared response handler turns a reply into a
 * ReviewHeaderImpl and ReviewFeedItemDataImpl objects. The channel from createChannel fetches only
 * the header and keeps it for later calls.
 */
package com.zalnovio.app.pages.review.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewPageDataImpl extends PageDataImpl<IReviewPageData.IReviewFeedData> implements IReviewPageData {

    public ReviewPageDataImpl(JSONObject pageDataJson) {
        super(pageDataJson);
    }

    /**
     * A null feed object gives null rather than an empty feed. Otherwise all feed parsing happens
     * in the ReviewFeedDataImpl constructor.
     */
    @Override
    protected IReviewFeedData buildContentData(JSONObject feedJson) {
        IReviewFeedData newReviewFeed = null;
        if (feedJson != null) {
            newReviewFeed = new ReviewFeedDataImpl(feedJson);
        }
        return newReviewFeed;
    }

    /**
     * Header values for a review feed. The response handler writes its fields directly. The
     * placeholder made in the feed constructor keeps rating 0 and null strings.
     */
    private static class ReviewHeaderImpl implements IReviewHeader {

        private int mRating;
        public String mTotalReviews;
        public String mProviderName;

        @Override
        public int getRating() {
            return mRating;
        }

        @Override
        public String getTotalReviews() {
            return mTotalReviews;
        }

        @Override
        public String getProviderName() {
            return mProviderName;
        }
    }

    /**
     * One review entry, filled field by field in parseItem. A field whose key is absent from the
     * JSON keeps its Java default, for example a null reviewer name when there is no reviewer
     * object.
     */
    private static class ReviewFeedItemDataImpl implements IReviewFeedItemData {

        public String mId;
        public String mTitle;
        public String mDescription;
        public String mReviewerImage;
        public String mReviewerName;
        public int mRating;
        public String mReadMoreUrl;
        public long mTimeInMilliSeconds;

        @Override
        public String getReadMoreUrl() {
            return mReadMoreUrl;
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
        public String getReviewerName() {
            return mReviewerName;
        }

        @Override
        public String getReviewerImage() {
            return mReviewerImage;
        }

        @Override
        public int getRating() {
            return mRating;
        }

        @Override
        public String getDescription() {
            return mDescription;
        }

        @Override
        public long getTimeInMilliSeconds() {
            return mTimeInMilliSeconds;
        }
    }

    private static class ReviewFeedDataImpl
            extends PageFeedImpl<IReviewHeader, IReviewFeedItemData>
            implements IReviewFeedData {

        private static final String FEED_PARAMS_KEY = "params";
        private static final String EXTRA_INFO_KEY = "extraInfo";
        public static final String NAME_KEY = "name";
        public static final String QUERY_KEY = "query";
        public static final String LINK_KEY = "link";
        private static final String PARAM_QUERY = "query";
        private static final String PARAM_TYPE = "type";
        private static final String PARAM_EXTRA_INFO = "extraInfo";
        public static final String ID_KEY = "id";
        public static final String TITLE_KEY = "title";
        public static final String DESCRIPTION_KEY = "description";
        public static final String RATING_KEY = "rating";
        public static final String TOTAL_ITEMS_KEY = "totalItems";
        public static final String REVIEWER_KEY = "reviewer";
        public static final String IMAGE_URL_KEY = "imageUrl";
        /**
         * Header rating used when the response has no rating, which keeps it apart from a real
         * rating. Item ratings fall back to 0 instead.
         */
        public static final int DEFAULT_RATING_VALUE = -1;
        public static final String TIME_KEY = "time";
        public static final String TYPE_KEY = "type";
        public static final String PROVIDER_IMAGE_KEY = "providerImage";
        public static final String PROVIDER_NAME_KEY = "providerName";

        /**
         * Stays null when the feed JSON itself is null, because the constructor then skips all
         * parsing.
         */
        private String mProviderImageUrl = null;

        /**
         * Service map key handed out by getServiceMapKey for fetching reviews.
         */
        private static final String REVIEW_SERVICE_NAME = "CMS_REVIEW_GET";

        private String mQuery;
        private String mType;

        /**
         * Extra request info, sent in its string form by getParams.
         */
        private JSONObject mExtraInfo;

        public ReviewFeedDataImpl(JSONObject feedJson) {
            super(feedJson);
            if (feedJson != null) {
                mTitle = ParseUtils.getStringValueNotNull(feedJson, TITLE_KEY);
                // Query and type come only from the nested params object. Without that object both
                // stay null.
                JSONObject params = feedJson.optJSONObject(FEED_PARAMS_KEY);
                if (params != null) {
                    mQuery = ParseUtils.getStringValueNotNull(params, PARAM_QUERY);
                    mType = ParseUtils.getStringValueNotNull(params, PARAM_TYPE);
                }

                String providerImageUrlFallback;
                // An absent extraInfo becomes an empty object, so getParams sends "{}" instead of
                // calling toString on null.
                mExtraInfo = feedJson.optJSONObject(EXTRA_INFO_KEY);
                if (mExtraInfo == null) {
                    mExtraInfo = new JSONObject();
                }
                // This must run after mType is read, because the fallback URL is built from the
                // type. It is computed even when the feed carries its own provider image.
                providerImageUrlFallback = getProviderImageUrlFallback();

                mProviderImageUrl = ParseUtils.getStringValueNotNull(feedJson, PROVIDER_IMAGE_KEY, providerImageUrlFallback);
            }

            // Gives the feed a non-null header before any response has been parsed.
            mHeaderData = new ReviewHeaderImpl();
        }

        /**
         * Reports providerImageUrl as string.
         * used when providerImageUrl is missing or empty in the feedJson
         * property is mapped to IMAGES_REVIEWS_PROVIDER_GET
         */
        private String getProviderImageUrlFallback() {
            String providerImageUrlFallback = "";
            IServiceMap.IServiceMapEntry smEntry =
                    Injector.getInstance().inject(IServiceMap.class).getServiceEntry("IMAGES_REVIEWS_PROVIDER_GET");
            // The result stays an empty string when the service entry is missing, when its URL is
            // blank or only whitespace, or when URL generation throws.
            if (smEntry != null && smEntry.getUrl().trim().length() > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The feed type is the only parameter passed to UrlGenerator when it fills the
                    // template URL.
                    jsonObject.put(PARAM_TYPE, mType);
                    providerImageUrlFallback = UrlGenerator.getInstance().generateUrl(smEntry.getUrl(), jsonObject);
                } catch (JSONException e) {
                    Utils.Log.e("", "Error generating image URL : ", e);
                }
            }
            return providerImageUrlFallback;
        }

        /**
         * Being static, one handler is created on first use and shared by every review feed
         * instance.
         */
        private static IResponseHandler<IReviewHeader, IReviewFeedItemData> sParseHandler = null;

        @Override
        protected String getServiceMapKey() {
            return REVIEW_SERVICE_NAME;
        }

        @Override
        protected void getParams(JSONObject params) throws JSONException {
            // When the type is "3", nothing is added to params. For any other type, including
            // null, the type, the query and the serialized extra info are added.
            if (!"3".equals(mType)) {
                params.put(PARAM_TYPE, mType);
                params.put(PARAM_QUERY, mQuery);
                params.put(PARAM_EXTRA_INFO, mExtraInfo.toString());
            }
        }

        @Override
        public IResponseHandler<IReviewHeader, IReviewFeedItemData> getResponseHandler() {
            // Created lazily; every later call returns the same handler object.
            if (sParseHandler == null) {
                sParseHandler = new IResponseHandler<IReviewPageData.IReviewHeader, IReviewPageData.IReviewFeedItemData>() {

                    @Override
                    protected Pair<IReviewHeader, List<IReviewFeedItemData>> parseResult(
                            JSONObject result, IReviewHeader previousHeader) {

                        // Stays null when the response has no items array, so callers get a null
                        // list rather than an empty one.
                        List<IReviewFeedItemData> feedItemsList = null;
                        JSONArray itemsJsonArr = result.optJSONArray("items");

                        // Each response gets a fresh header, and previousHeader is not consulted.
                        ReviewHeaderImpl header = new ReviewHeaderImpl();
                        // A response without a rating gives -1; for example {"rating":4} gives 4.
                        header.mRating = result.optInt(RATING_KEY, DEFAULT_RATING_VALUE);
                        header.mTotalReviews = ParseUtils.getStringValueNotNull(result, TOTAL_ITEMS_KEY);
                        header.mProviderName = ParseUtils.getStringValueNotNull(result, PROVIDER_NAME_KEY);

                        if (itemsJsonArr != null) {
                            int itemsArrLength = itemsJsonArr.length();
                            feedItemsList = new LinkedList<IReviewFeedItemData>();
                            for (int i = 0; i < itemsArrLength; i++) {
                                // An entry that is not a JSON object gives null here, and
                                // parseItem turns it into an item with default values. The list
                                // length therefore equals the array length; for example, a 3-entry
                                // array yields 3 items.
                                JSONObject itemJson = itemsJsonArr.optJSONObject(i);
                                IReviewFeedItemData newItemData = parseItem(itemJson);
                                feedItemsList.add(newItemData);
                            }
                        }

                        return new Pair<ReviewPageDataImpl.IReviewHeader, List<IReviewFeedItemData>>(header, feedItemsList);
                    }
                };
            }

            return sParseHandler;
        }

        /**
         * A null object yields an item with null strings and zero rating and time. Otherwise a
         * missing rating or time falls back to 0, and the reviewer image and name come from the
         * nested reviewer object.
         */
        private IReviewFeedItemData parseItem(JSONObject itemJson) {

            ReviewFeedItemDataImpl parsedItem = new ReviewFeedItemDataImpl();
            if (itemJson != null) {
                parsedItem.mId = ParseUtils.getStringValueNotNull(itemJson, ID_KEY);
                parsedItem.mTitle = ParseUtils.getStringValueNotNull(itemJson, TITLE_KEY);
                parsedItem.mDescription = ParseUtils.getStringValueNotNull(itemJson, DESCRIPTION_KEY);
                parsedItem.mReadMoreUrl = ParseUtils.getStringValueNotNull(itemJson, LINK_KEY);
                parsedItem.mRating = itemJson.optInt(RATING_KEY, 0);
                JSONObject reviewerJson = itemJson.optJSONObject(REVIEWER_KEY);
                if (reviewerJson != null) {
                    parsedItem.mReviewerImage = ParseUtils.getStringValueNotNull(reviewerJson, IMAGE_URL_KEY);
                    parsedItem.mReviewerName = ParseUtils.getStringValueNotNull(reviewerJson, NAME_KEY);
                }
                // Read as a long count of milliseconds; it is 0 when the key is absent.
                parsedItem.mTimeInMilliSeconds = itemJson.optLong(TIME_KEY, 0);
            }

            return parsedItem;
        }

        @Override
        public boolean isMissingData() {
            return false;
        }

        @Override
        protected IPageData.IPageContent.IChannel createChannel() {
            return new IReviewChannel() {

                // Holds the first non-null header fetched by this channel.
                private IReviewHeader mPageFeedHeaderData;

                @Override
                public void getReviewHeader(final IReviewCallback callback) {
                    if (mPageFeedHeaderData == null) {
                        // Fetches with CacheMethod.NoCache only to obtain the header. The returned
                        // items and the hasMore and success flags are ignored.
                        getFeedItemsInner(new IPageData.IPageFeedData.IPageFeedCallback<IReviewHeader, IReviewFeedItemData>() {
                            @Override
                            public void getFeedItemsResult(IReviewHeader pageFeedHeaderData, List<IReviewFeedItemData> feedItemsList, boolean hasMore, boolean success) {
                                // A null header is not stored, so the next call fetches again.
                                if(pageFeedHeaderData != null) {
                                    mPageFeedHeaderData = pageFeedHeaderData;
                                    callback.success(mPageFeedHeaderData);
                                }
                                else {
                                    // No header was found, so the channel reports null.
                                    callback.success(null);
                                }
                            }
                        }, 0, 1, false, false, CacheMethod.NoCache);
                    } else {
                        // A stored header is returned without a new request.
                        callback.success(mPageFeedHeaderData);
                    }
                }

                @Override
                public String getTitle() {
                    return mTitle;
                }

                @Override
                public void getImage(IPageData.IPageContent.IChannel.ImageCallback callback) {
                }
            };
        }

        @Override
        public String getProviderImageUrl() {
            return mProviderImageUrl;
        }

        @Override
        public String getType() {
            return mType;
        }

        @Override
        public String getQuery() {
            return mQuery;
        }
    }
}
