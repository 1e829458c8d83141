/*
 * Keeps an in-memory, paged list of feed items plus a header object for a page, fetched through
 * the injected IServices service. The initial-load, refresh and next-page entry points set a
 * LoadingState and call getFeedItemsInner with a skip/take, a network mode and a CacheMethod. When
 * the service returns non-null JSON, a ServicesResultHandler task unwraps and parses it in the
 * background through the subclass's IResponseHandler. On the UI thread it then merges the result
 * into mItems according to the CacheMethod, stores the next URL and header, invokes the callback
 * and returns the state to Idle. Subclasses supply the service key, request parameters and
 * response handler.
 */
package com.zalnovio.app.pages.data;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageFeedImpl<T, I> extends PageContentImpl implements IPageData.IPageFeedData<T, I> {

    /**
     * Initial loads inside this window after the last request reuse mItems instead of calling the
     * service; e.g. a request at t=0 makes any getFeedInitialItems before t=120000 ms answer from
     * memory.
     */
    private static final int MEMORY_CACHE_TIME = 2 * 60 * 1000;// 2 minutes
    /**
     * Default page size from getTakeSize, sent as the take parameter for initial, refresh and
     * next-page requests.
     */
    protected static final int INITIAL_TAKE = 25;

    /**
     * Paging keys read by parsePagingUrl; inside the paging object KEY_NEXT is tried before
     * KEY_NEXT_URL.
     */
    protected static final String KEY_PAGING = "paging";
    protected static final String KEY_NEXT = "next";
    protected static final String KEY_NEXT_URL = "nextUrl";
    private static final String PARAM_TAKE = "take";
    private static final String PARAM_SKIP = "skip";

    /**********
     * Data members
     **********/

    private final String TAG = getClass().getSimpleName();
    // Parse
    protected int mCurrentItem;
    /**
     * Replaced only when a parsed response has a non-null header, and passed to parseResult as the
     * previous header.
     */
    protected T mHeaderData;

    /**
     * Time the last initial or refresh request was issued; 0 makes the first getFeedInitialItems
     * call the service.
     */
    private long mLastCacheTime = 0L;

    // Page paging member
    /**
     * This field holds the feed items list
     */
    private List<I> mItems;

    /**
     * Set to Initial, Refresh or Next when a request starts, and back to Idle once its result or
     * failure has been delivered.
     */
    private LoadingState mLoadingState;

    /**********
     * Methods
     **********/

    /**
     * Ctor
     *
     * @param pageDataJson
     */
    public PageFeedImpl(JSONObject pageDataJson) {
        super(pageDataJson);
        mLastCacheTime = 0L;
        // Init the items list
        mItems = new ArrayList<>();
        mHeaderData = null;
        // -1 means no current item; getCurrentItemIndex turns it into 0 once items exist.
        mCurrentItem = -1;
        mLoadingState = LoadingState.Idle;
    }

    /**
     * The header getter
     */
    @Override
    public T getHeader() {
        return mHeaderData;
    }

    /**
     * @see com.zalnovio.app.pages.data.IPageData.IPageFeedData#getFeedItemsCount()
     */
    @Override
    public int getFeedItemsCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * @see com.zalnovio.app.pages.data.IPageData.IPageFeedData#getFeedItem(int)
     */
    @Override
    public I getFeedItem(int itemIndex) {
        // Negative or out-of-range indexes return null instead of throwing.
        return itemIndex >= 0 && mItems != null && mItems.size() > itemIndex ? mItems.get(itemIndex) : null;
    }

    /**
     * @see com.zalnovio.app.pages.data.IPageData.IPageFeedData#getCurrentFeedItem()
     */
    @Override
    public I getCurrentFeedItem() {
        return getFeedItem(getCurrentItemIndex());
    }

    /**
     * @see com.zalnovio.app.pages.data.IPageData.IPageFeedData#getCurrentItemIndex()
     */
    @Override
    public int getCurrentItemIndex() {
        // Normalized on read: an empty or null list always reports -1, and an unset index becomes
        // 0 as soon as items exist.
        if (mItems == null || mItems.size() == 0) {
            mCurrentItem = -1;
        } else {
            if (-1 == mCurrentItem) {
                mCurrentItem = 0;
            }
        }
        return mCurrentItem;
    }

    /**
     * @see com.zalnovio.app.pages.data.IPageData.IPageFeedData#setCurrentItemIndex(int)
     */
    @Override
    public void setCurrentItemIndex(int itemIndex) {
        if (mItems != null) {
            // Out-of-range values are ignored and the previous index is kept.
            if (itemIndex >= 0 && mItems.size() > itemIndex) {
                mCurrentItem = itemIndex;
            }
        } else {
            mCurrentItem = -1;
        }
    }

    @Override
    public LoadingState getLoadingState() {
        return mLoadingState;
    }

    /**
     * @see com.zalnovio.app.pages.data.IPageData.IPageFeedData#getFeedInitialItems(IPageFeedCallback)
     */
    @Override
    public void getFeedInitialItems(final IPageFeedCallback<T, I> callback) {
        Utils.Log.v(TAG, "getFeedInitialItems: start");
        long timeNow = System.currentTimeMillis();
        // Calls the service when there are no items or the cache window has passed; e.g. last
        // request at 1000 and now 121000 gives 1000 <= 121000 - 120000, so it reloads.
        if (mItems == null || mItems.size() == 0 || mLastCacheTime <= timeNow - getMemoryCacheTime()) {
            Utils.Log.v(TAG, "getFeedInitialItems: Running service request (may return network cache results)");
            mLoadingState = LoadingState.Initial;
            // Skip 0 with cached network results allowed; Replace_Not_Cached lets onPostExecute
            // keep existing items when the response's dataSource is 0.
            getFeedItemsInner(callback, 0, getTakeSize(), false, false, CacheMethod.Replace_Not_Cached);
            // The timestamp is taken when the request is issued, not when it completes.
            mLastCacheTime = timeNow;
            Utils.Log.v(TAG, "getFeedInitialItems: finish");
        } else {
            Utils.Log.v(TAG, "getFeedInitialItems: Using memory cache items");
            // The callback runs synchronously with the stored header and list; hasMore is whether
            // a next URL is stored.
            callback.getFeedItemsResult(mHeaderData, mItems, getNextUrl() != null, true);
        }
    }

    @Override
    public void refreshFeedItems(final IPageFeedCallback<T, I> callback) {
        long timeNow = System.currentTimeMillis();
        mLoadingState = LoadingState.Refresh;
        // Refresh forces the network, and Replace clears the items only once a parsed list
        // arrives.
        getFeedItemsInner(callback, 0, getTakeSize(), true, false, CacheMethod.Replace);
        mLastCacheTime = timeNow;
    }

    /**
     * @see com.zalnovio.app.pages.data.IPageData.IPageFeedData#getFeedNextItems(IPageFeedCallback)
     */
    @Override
    public void getFeedNextItems(final IPageFeedCallback<T, I> callback) {
        mLoadingState = LoadingState.Next;
        // Skip is the current item count, the request goes to the stored next URL, and the results
        // are appended.
        getFeedItemsInner(callback, mItems.size(), getTakeSize(), true, true, CacheMethod.Append);
    }

    /**
     * Get the next url link
     *
     * @return The next url
     */
    protected final String getNextUrl() {
        // mPagingNextUrl is assigned in onPostExecute; null means there is no further page.
        return mPagingNextUrl;
    }

    /**
     * This method will parse the paging url
     *
     * @param feedContent
     * @return null if paging url is not found
     */
    private static String parsePagingUrl(JSONObject feedContent) {
        // Returns paging.next, falling back to paging.nextUrl; null when the content, the paging
        // object or both keys are absent.
        String pagingUrl = null;
        if (feedContent != null) {
            JSONObject paging = feedContent.optJSONObject(KEY_PAGING);
            if (paging != null) {
                pagingUrl = ParseUtils.getStringValueNotNull(paging, KEY_NEXT, null);
                if (pagingUrl == null) {
                    pagingUrl = ParseUtils.getStringValueNotNull(paging, KEY_NEXT_URL, null);
                }
            }
        }
        return pagingUrl;
    }

    /**
     * Get the take size
     */
    protected int getTakeSize() {
        // Overriding this changes the page size for all three request kinds.
        return INITIAL_TAKE;
    }

    /**
     * Get the memory cache time
     */
    protected int getMemoryCacheTime() {
        return MEMORY_CACHE_TIME;
    }

    /********
     * Data fetch methods
     ********/

    /**
     * This method should get the take and skip of the service
     *
     * @param skip Number of items to skip from the beginning (used for paging)
     * @param take Number of items to receive
     */
    protected final void getFeedItemsInner(IPageFeedCallback<T, I> callback,
                                           int skip, int take,
                                           boolean networkOnly, boolean useNextUrl,
                                           CacheMethod cacheMethod) {
        Utils.Log.i(TAG, "getFeedItemsInner: Start");
        /* Prepare params */
        JSONObject inputParameters = new JSONObject();
        Map<String, Object> postParameters = new HashMap<String, Object>();
        HashMap<String, String> headers = new HashMap<String, String>();
        // take and skip go in first, then the subclass adds query params, POST params and headers;
        // a JSONException is swallowed, so the request still goes out with whatever was added
        // before the throw.
        try {
            inputParameters.put(PARAM_TAKE, take);
            inputParameters.put(PARAM_SKIP, skip);
            getParams(inputParameters);
            getPostParams(postParameters);
            getHeaders(headers);
        } catch (JSONException ignored) {
        }
        try {
            // Empty POST and header maps are sent as null; networkOnly picks FORCE_NETWORK and
            // otherwise HIT_AND_RUN_SILENT; the next URL is passed only for next-page requests.
            Injector.getInstance().inject(IServices.class).executeService(getServiceMapKey(), inputParameters,
                    new CallBack<JSONObject>() {

                        @Override
                        public void success(JSONObject result) {
                            if (result != null) {
                                // Parsing moves off the calling thread; the handler carries the
                                // callback and CacheMethod so the merge step knows how to treat
                                // the list.
                                startAsyncTaskInParallel(new ServicesResultHandler(callback, cacheMethod), result);
                            } else {    // Scenario for network failure / no cache
                                // A null result hands the caller no header or items and leaves
                                // mItems untouched.
                                callback.getFeedItemsResult(null, null, getNextUrl() != null, true);
                                mLoadingState = LoadingState.Idle;
                            }
                        }

                        @Override
                        public void fail(String errorMsg) {
                            Utils.Log.i(TAG, "getFeedItemsInner: network request finished in error - " + System.currentTimeMillis());
                            // An initial-load failure returns the in-memory items so they can
                            // still be shown; refresh and next-page failures return no list and
                            // hasMore false.
                            if (cacheMethod == CacheMethod.Replace_Not_Cached) {
                                // data that is in memory (fail, no hard cache)
                                callback.getFeedItemsResult(getHeader(), mItems, getNextUrl() != null, false);
                            } else {
                                callback.getFeedItemsResult(getHeader(), null, false, false);
                            }
                            // Every CacheMethod passed by this class resets the state to Idle;
                            // NoCache would leave it unchanged.
                            switch (cacheMethod) {
                                case Replace:
                                case Replace_Not_Cached:
                                case Append:
                                    mLoadingState = LoadingState.Idle;
                                    break;
                            }
                        }

                    },
                    postParameters.size() == 0 ? null : postParameters,
                    networkOnly ? IServices.ExecType.FORCE_NETWORK : IServices.ExecType.HIT_AND_RUN_SILENT,
                    useNextUrl ? getNextUrl() : null, headers.size() == 0 ? null : headers);
        } catch (Exception e) {
            // An exception from injection or from starting the service is reported like a failure,
            // with no header and no items.
            callback.getFeedItemsResult(null, null, false, false);
            switch (cacheMethod) {
                case Replace:
                case Replace_Not_Cached:
                case Append:
                    mLoadingState = LoadingState.Idle;
                    break;
            }
        }
        Utils.Log.i(TAG, "getFeedItemsInner: Finish");
    }

    /**
     * Get post parameters
     *
     * @param parameters The parameters map to fill
     */
    public void getPostParams(Map<String, Object> parameters) {

    }

    /**
     * Get the custom headers
     */
    public void getHeaders(HashMap<String, String> headers) {
    }

    // Runs the task on the thread pool executor where available
    private void startAsyncTaskInParallel(ServicesResultHandler task, JSONObject result) {
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // is named to let several results parse in parallel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(result);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
        }
    }

    /**
     * @see IPageData.IPageFeedData#isMissingData()
     */
    @Override
    public boolean isMissingData() {
        // True when there are no items, whether the list is null or empty.
        return mItems == null || mItems.size() == 0;
    }

    /**
     * @see com.zalnovio.app.pages.data.IPageData.IPageFeedData#getItemIndex(Object)
     */
    @Override
    public int getItemIndex(I item) {
        // Returns 0 rather than -1 when the list is null, and -1 when the item is absent.
        return mItems == null ? 0 : mItems.indexOf(item);
    }

    /**
     * Replaces the items list
     *
     * @param items The array to replace the existing array
     */
    protected void replaceFeedItems(List<I> items) {
        // Stores the given list itself, so the later clear and addAll in onPostExecute act on it.
        mItems = items;
    }

    @Override
    public void deleteFeedItem(int itemIndex) {
        if (mItems != null && itemIndex >= 0 && mItems.size() > itemIndex) {
            // mCurrentItem is not adjusted here.
            mItems.remove(itemIndex);
        }
    }

    /****************************
     * Abstract Methods
     **************************/

    /**
     * Get the service request params
     */
    protected abstract void getParams(JSONObject params) throws JSONException;

    /**
     * Get the key for the service map
     */
    protected abstract String getServiceMapKey();

    /**
     * Get the current response handler
     */
    public abstract IResponseHandler<T, I> getResponseHandler();

    /**
     * ServicesResultHandler. Should parse the header & result result items
     */
    private class ServicesResultHandler extends AsyncTask<JSONObject, Void, ServicesResultHandler.NetworkResult> {

        private final IPageFeedCallback<T, I> mCallback;
        private final CacheMethod mCacheMethod;

        public ServicesResultHandler(IPageFeedCallback<T, I> callback, CacheMethod cacheMethod) {
            mCallback = callback;
            mCacheMethod = cacheMethod;
        }

        @Override
        protected NetworkResult doInBackground(JSONObject... result) {
            Utils.Log.i(TAG, "ServicesResultHandler-doInBackground: network request finished success");
            JSONObject data = null;
            if (result != null && result.length > 0) {
                data = result[0];
            }
            // The response handler is fetched and used on the background thread.
            IResponseHandler<T, I> responseHandler = getResponseHandler();
            NetworkResult networkResult = null;
            if (data != null && responseHandler != null) {
                JSONObject networkAndCacheResult = data;
                Pair<T, List<I>> resultMap = null;
                int dataSource = -1;
                // Unwrap the data and data source wrapper
                if (2 == networkAndCacheResult.length() &&
                        networkAndCacheResult.has("data") &&
                        networkAndCacheResult.has("dataSource")) {
                    // A response wrapped as exactly the two keys data and dataSource is unwrapped
                    // and its dataSource recorded; otherwise the whole object is parsed and source
                    // stays -1.
                    dataSource = networkAndCacheResult.optInt("dataSource", dataSource);
                    data = networkAndCacheResult.optJSONObject("data");
                }
                // Parse the result on the background thread
                Utils.Log.i(TAG, "ServicesResultHandler-doInBackground: network request. parsing start");
                try {
                    // Reads mHeaderData from the background thread; only a NullPointerException is
                    // caught, leaving resultMap null so no NetworkResult is built.
                    resultMap = responseHandler.parseResult(data, mHeaderData);
                } catch (NullPointerException e) {
                    Utils.Log.w(TAG, "Error while parsing: ", e);
                }
                Utils.Log.i(TAG, "ServicesResultHandler-doInBackground: network request. parsing ends");
                if (resultMap != null) {
                    networkResult = new NetworkResult();
                    networkResult.header = resultMap.first;
                    networkResult.itemsList = resultMap.second;
                    // Check for paging
                    if (responseHandler.isResponsePagingValid(networkResult.header, networkResult.itemsList)) {
                        networkResult.nextUrl = parsePagingUrl(data);
                    } else {
                        networkResult.nextUrl = null;
                    }
                    networkResult.source = dataSource;
                }
            }
            Utils.Log.i(TAG, "ServicesResultHandler-doInBackground: network request finished success");
            return networkResult;
        }

        @Override
        protected void onPostExecute(NetworkResult networkResult) {
            Utils.Log.i(TAG, "ServicesResultHandler-onPostExecute: start");
            super.onPostExecute(networkResult);
            // The cases fall through: Replace_Not_Cached continues into Replace, which continues
            // into Append.
            switch (mCacheMethod) {
                case Replace_Not_Cached:
                    // On an initial load, a response with dataSource 0 while items already exist
                    // leaves mItems, header and next URL unchanged, though the callback below
                    // still receives its items.
                    if (networkResult != null && networkResult.source == 0 && !mItems.isEmpty()) {
                        break;
                    }
                case Replace:
                    // The list is cleared only when the response carries a list, so a null item
                    // list keeps the old items while the next URL is still replaced.
                    if (networkResult != null && networkResult.itemsList != null) {
                        mItems.clear();
                    }
                case Append:
                    if (networkResult != null) {
                        // Overwritten even when null, which ends paging.
                        mPagingNextUrl = networkResult.nextUrl;
                        if (networkResult.header != null) {
                            mHeaderData = networkResult.header;
                        }
                        if (networkResult.itemsList != null) {
                            mItems.addAll(networkResult.itemsList);
                        }
                    }
                    break;
            }

            Utils.Log.i(TAG, "ServicesResultHandler-onPostExecute: before calling callback - " + System.currentTimeMillis());
            // Read after the merge, so it reflects the new next URL unless the merge was skipped.
            boolean hasMore = getNextUrl() != null;
            if (networkResult == null) {
                // The callback gets only this response's items, not the merged list.
                mCallback.getFeedItemsResult(null, null, hasMore, true);
            } else {
                mCallback.getFeedItemsResult(networkResult.header, networkResult.itemsList, hasMore, true);
            }
            Utils.Log.i(TAG, "ServicesResultHandler-onPostExecute: after calling callback - " + System.currentTimeMillis());
            // Set mLoadingState back to Idle
            if (networkResult != null) {
                // Idle is set after the callback, so the callback still sees the request's loading
                // state.
                switch (mCacheMethod) {
                    case Replace:
                    case Replace_Not_Cached:
                    case Append:
                        mLoadingState = LoadingState.Idle;
                        break;
                }
            } else {
                mLoadingState = LoadingState.Idle;
            }
            Utils.Log.i(TAG, "ServicesResultHandler-onPostExecute: finish");
        }

        /**
         * Carries parsed output from doInBackground to onPostExecute; source stays -1 when the
         * response was not wrapped.
         */
        public class NetworkResult {
            public T header;
            public List<I> itemsList;
            public String nextUrl;
            public int source = -1;

            private NetworkResult() {
            }
        }
    }

    /**
     * parseResult turns the unwrapped JSON and previous header into header and items, and
     * returning null discards the response; isResponsePagingValid defaults to true, so the next
     * URL is kept.
     */
    protected abstract static class IResponseHandler<T, I> {

        protected abstract Pair<T, List<I>> parseResult(JSONObject result, T oldHeader);

        protected boolean isResponsePagingValid(T header, List<I> items) {
            return true;
        }

    }

    /**
     * Selects how onPostExecute merges a response; NoCache matches no case there, so nothing is
     * merged and, for a parsed result, the loading state stays as it was.
     */
    protected static enum CacheMethod {
        NoCache, Append, Replace, Replace_Not_Cached
    }
}
