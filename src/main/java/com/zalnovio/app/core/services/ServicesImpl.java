/*
 * Runs a named service request through a pluggable executor and combines it with a local response
 * cache. The overloads fill in default headers and timeout and all lead to the eight-argument
 * executeService. That method picks the executor class (an override or the default), builds it by
 * reflection and uses its cache key to look up a cached response. Depending on the execution type,
 * it answers from the cache, from the network, or from both. Successful network responses are
 * written back to the cache on a background AsyncTask, and callers get the payload under the data
 * key plus a data-source code.
 */
package com.zalnovio.app.core.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.network.cache.ICacheManager;
import com.zalnovio.app.core.services.override.DefaultServiceExecutor;
import com.zalnovio.app.core.services.override.OverrideServicesManager;
import com.zalnovio.app.core.services.override.ServiceExecutor;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesImpl implements IServices {

    private static final String TAG = "ServicesImpl";

    /**
     * Passed by reflection as the first constructor argument of every executor; executeService
     * refuses to run while it is null.
     */
    private Context mContext;
    private ICacheManager mCacheManager;
    /**
     * Stays null until setOverrideServices is called, and while it is null every service uses
     * DefaultServiceExecutor.
     */
    private OverrideServicesManager mOverrideServicesManager;
    /**
     * When true, executeService ignores any cached item, but successful network responses are
     * still saved to the cache.
     */
    private boolean mForceNoCache;

    private ServicesImpl(Context context) {
        mContext = context;
        mCacheManager = Injector.getInstance().inject(ICacheManager.class);
    }

    /**
     * Uses no extra headers and a timeout of 30000, which is handed unchanged to the executor.
     */
    @Override
    public void executeService(String serviceName, JSONObject getParams, CallBack<JSONObject> resultCb,
                               Map<String, Object> postParams, ExecType execType, String overrideUrl)
            throws Exception {
        executeService(serviceName, getParams, resultCb, postParams, execType, overrideUrl, null, 30000);
    }

    /**
     * Same as the overload above but keeps the caller's timeout.
     */
    @Override
    public void executeService(String serviceName, JSONObject getParams, CallBack<JSONObject> resultCb,
            Map<String, Object> postParams, ExecType execType, String overrideUrl, int timeout) throws Exception {
        executeService(serviceName, getParams, resultCb, postParams, execType, overrideUrl, null, timeout);
    }

    /**
     * Keeps the caller's headers and uses the default timeout of 30000.
     */
    @Override
    public void executeService(String serviceName, JSONObject getParams, CallBack<JSONObject> resultCb,
                               Map<String, Object> postParams, ExecType execType, String overrideUrl,
                               Map<String,String> headers)
            throws Exception {
        executeService(serviceName, getParams, resultCb, postParams, execType, overrideUrl, headers, 30000);
    }

    @Override
    public void executeService(String serviceName, JSONObject getParams, CallBack<JSONObject> resultCb,
            Map<String, Object> postParams, ExecType executeType, String overrideUrl, Map<String,String> headers,
            int timeout) throws Exception {

        Utils.Log.i(TAG, "executeService: Start for " + serviceName);

        if (mContext == null) {
            throw new Exception("Context is null. setContext method should be called once " +
                    "before executeService can be called.");
        }

        Utils.Log.i(TAG, "executeService: Find executor - start");
        Pair<Class<? extends ServiceExecutor>, JSONObject> serviceExecutePair = null;
        // An override supplies the executor class plus optional extra GET parameters; a null pair
        // means there is no override for this name.
        if (mOverrideServicesManager != null) {
            serviceExecutePair = mOverrideServicesManager.getServiceOverride(serviceName);
        }
        if (serviceExecutePair == null) {
            serviceExecutePair =
                    new Pair<Class<? extends ServiceExecutor>, JSONObject>(DefaultServiceExecutor.class, null);
        }

        // Override parameters are copied into the caller's getParams, replacing keys with the same
        // name and changing the caller's object; with no caller params, the override object itself
        // is passed on.
        if (serviceExecutePair.second != null) {
            if (getParams != null) {
                Iterator<String> it = serviceExecutePair.second.keys();
                while (it.hasNext()) {
                    String nextKey = it.next();
                    getParams.put(nextKey, serviceExecutePair.second.get(nextKey));
                }
            } else {
                getParams = serviceExecutePair.second;
            }
        }

        // Every executor class must declare a public constructor with exactly these seven
        // parameter types, including boxed Integer, or getConstructor throws NoSuchMethodException
        // to the caller; newInstance autoboxes the int timeout.
        final Constructor<? extends ServiceExecutor> serviceExecutorCtor = serviceExecutePair.first.getConstructor(
                new Class[] {
                        Context.class,
                        String.class,
                        JSONObject.class,
                        Map.class,
                        String.class,
                        Map.class,
                        Integer.class
                });
        final ServiceExecutor serviceExecutor = serviceExecutorCtor.newInstance(mContext, serviceName, getParams, postParams, overrideUrl, headers, timeout);
        Utils.Log.i(TAG, "executeService: Find executor - finish");

        Utils.Log.i(TAG, "executeService: Fetch cache - start");
        // The cache key must be read before the executor's executeService, because
        // DefaultServiceExecutor builds its request URL inside getCacheKey.
        final String cacheKey = serviceExecutor.getCacheKey();
        final ICacheManager.CacheItem cacheItem = this.mForceNoCache ? null : mCacheManager.getItem(cacheKey);
        final boolean finalCacheItemValid;

        if (Utils.Log.isLoggable()) {
            Utils.Log.v(TAG, "Running service: " + cacheKey);
            Utils.Log.v(TAG, "Using service executor: " + serviceExecutePair.first.getName());
            Utils.Log.v(TAG, "Execution Type: " + executeType);
            if (cacheItem == null) {
                Utils.Log.v(TAG, "Having cache item: false");
            } else {
                Utils.Log.v(TAG, "Having cache item: true");
                Utils.Log.v(TAG, "Cache item expiration: " + cacheItem.getExpirationTimeMillis()
                        + " (current time: " + System.currentTimeMillis() + ")");
            }
        }

        // A cached item is valid only if it exists, has not expired and holds a non-empty
        // response; for example, expiration 1000 with a current time of 2000 makes it invalid.
        boolean cacheItemValid = true;
        if (cacheItem == null) {
            cacheItemValid = false;
        } else if (cacheItem.getExpirationTimeMillis() < System.currentTimeMillis()) {
            cacheItemValid = false;
        } else if (cacheItem.getResponse() == null) {
            cacheItemValid = false;
        } else if (cacheItem.getResponse().isEmpty()) {
            cacheItemValid = false;
        }

        boolean execService = true;
        // With a valid cache, NORMAL answers from the cache only, while HIT_AND_RUN and
        // HIT_AND_RUN_SILENT answer from the cache and still go to the network, so HIT_AND_RUN can
        // call success twice. Any other type skips the cache here and goes straight to the
        // network.
        if (cacheItemValid && (executeType == ExecType.HIT_AND_RUN ||
                executeType == ExecType.HIT_AND_RUN_SILENT ||
                executeType == ExecType.NORMAL)) {

            Utils.Log.v(TAG, "Returning response from cache");
            JSONObject responseFromCache = new JSONObject();
            responseFromCache.put(SERVICE_RESPONSE_KEY_DATA, new JSONObject(cacheItem.getResponse()));
            // 0 = valid cache
            responseFromCache.put(SERVICE_RESPONSE_KEY_DATA_SOURCE, RESULT_TYPE_CACHE_VALID);
            resultCb.success(responseFromCache);

            if (executeType == ExecType.NORMAL) {
                execService = false;
            }
        }
        // Copied into a final variable so the anonymous callback below can read it.
        finalCacheItemValid = cacheItemValid;
        Utils.Log.i(TAG, "executeService: Fetch cache - finish");

        if (execService) {
            Utils.Log.i(TAG, "executeService: Perform network - start");
            Utils.Log.v(TAG, "Running network request");

            Utils.Log.v(TAG, "Request Timeout: " + timeout);

            // Kept even when expired so that HIT_ON_NETWORK_FAIL can fall back to it.
            final ICacheManager.CacheItem item = cacheItem;

            serviceExecutor.executeService(new CallBack<JSONObject>() {
                @Override
                public void success(JSONObject resultJson) {
                    // Every network success is written to the cache before delivery, whatever the
                    // execution type.
                    Utils.Log.v(TAG, "Successfully finished network request: " + cacheKey);

                    // save the response to cache
                    runParallelTask(new SaveCacheTask(cacheKey), resultJson);

                    // In silent mode with a valid cache, the caller already has the cached data,
                    // so the fresh response only refreshes the cache; if the cache was invalid,
                    // the response is delivered as usual.
                    if (!(executeType == ExecType.HIT_AND_RUN_SILENT && finalCacheItemValid)) {
                        try {
                            if (resultJson != null) {
                                Utils.Log.v(TAG, "Calling callback with network response");

                                JSONObject returnJson = new JSONObject();
                                // The payload is read from the executor's result key; a response
                                // without that key throws JSONException and is reported as a parse
                                // failure.
                                returnJson.put(SERVICE_RESPONSE_KEY_DATA, resultJson.get(DefaultServiceExecutor.KEY_RESULT));
                                // 2 = network
                                returnJson.put(SERVICE_RESPONSE_KEY_DATA_SOURCE, RESULT_TYPE_CACHE_NETWORK);

                                resultCb.success(returnJson);
                            } else {
                                resultCb.fail("failed to parse response.");
                            }
                        } catch (JSONException e) {
                            resultCb.fail("failed to parse response.");
                        }
                    }

                    Utils.Log.v(TAG, "finished network response handling: " + cacheKey);
                }

                @Override
                public void fail(String errorMessage) {
                    Utils.Log.v(TAG, "Network request failed: " + errorMessage);
                    // Silent mode with a valid cache swallows the error because the caller already
                    // has cached data. HIT_ON_NETWORK_FAIL falls back to any cached item, even an
                    // expired one, tagged 0 when valid and 1 when expired; with mForceNoCache set,
                    // there is no item to fall back to.
                    if (executeType == ExecType.HIT_AND_RUN_SILENT && finalCacheItemValid) {
                        // do nothing
                    } else if (executeType == ExecType.HIT_ON_NETWORK_FAIL && item != null) {
                        int from;
                        try {
                            // 0 = valid cache, 1 = expired cache
                            from = finalCacheItemValid ? RESULT_TYPE_CACHE_VALID : RESULT_TYPE_CACHE_INVALID;
                            JSONObject responseFromCache = new JSONObject();
                            responseFromCache.put(SERVICE_RESPONSE_KEY_DATA, new JSONObject(item.getResponse()));
                            responseFromCache.put(SERVICE_RESPONSE_KEY_DATA_SOURCE, from);
                            resultCb.success(responseFromCache);
                        } catch (JSONException e) {
                            resultCb.fail(errorMessage);
                        }
                    } else {
                        resultCb.fail(errorMessage);
                    }
                    Utils.Log.v(TAG, "finished Network response handling: " + errorMessage);
                }
            });
            Utils.Log.i(TAG, "executeService: Perform network - finish");
        }
        Utils.Log.i(TAG, "executeService: Finish for " + serviceName);
    }

    @Override
    public void setOverrideServices(JSONArray requestHandlersInfoArray) {
        // Replaces any earlier override set; only executeService calls made afterwards see it.
        mOverrideServicesManager = new OverrideServicesManager(requestHandlersInfoArray);
    }

    @Override
    public void setForceNoCache(boolean forceNoCache) {
        this.mForceNoCache = forceNoCache;
    }

    /**
     * Since Honeycomb, execute runs AsyncTasks one at a time on a shared serial queue, so the
     * thread pool executor is named to let cache writes run in parallel; older versions already
     * run execute in parallel.
     */
    private void runParallelTask(SaveCacheTask task, JSONObject param) {
        // Keep back compatibility for API < 11:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // android < 3.0
            task.execute(param);
        } else {
            // android >= 3.0
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        }

    }

    /**
     * Writes one network response into the cache off the calling thread, under the key given at
     * construction.
     */
    private class SaveCacheTask extends android.os.AsyncTask<JSONObject, Void, Void> {

        private final String mCacheKey;

        public SaveCacheTask(String cacheKey) {
            this.mCacheKey = cacheKey;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                JSONObject resultJson = null;
                if (params != null && params.length > 0) {
                    resultJson = params[0];
                }
                if (resultJson != null) {
                    // maxAge is in seconds, so 300 gives an expiration 300000 ms after now; a
                    // response without maxAge or result throws JSONException, and nothing is
                    // saved.
                    int maxAge = resultJson.getInt("maxAge");
                    ICacheManager.CacheItem item = new ICacheManager.CacheItem(mCacheKey, resultJson.get(
                            DefaultServiceExecutor.KEY_RESULT).toString(),
                            System.currentTimeMillis() + maxAge * 1000);
                    mCacheManager.setItem(item);
                    Utils.Log.v(TAG, "Saving cache item. expiration: " + item.getExpirationTimeMillis());
                }
            } catch (JSONException e) {
            }
            return null;
        }
    }
}
