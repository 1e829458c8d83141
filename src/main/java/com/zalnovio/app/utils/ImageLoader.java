/*
 * Loads images into ImageViews from drawable resources, SVG resources and URLs. Raster URLs go to
 * AQuery. URLs ending in .svg are downloaded by a background task, rendered to a white silhouette
 * bitmap and cached in a shared memory LruCache keyed by URL. That bitmap is then delivered to
 * every view that asked for the URL while the download was running. SVG resources are parsed on a
 * thread-pool task and shown either as a silhouette or as the vector picture. Pending SVG requests
 * live in a static map locked on itself; the first request for a URL creates its entry, and the
 * entry is removed once that URL's task finishes.
 */
package com.zalnovio.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.SyncHttpRequest;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ImageLoader {

	public static final String TAG = "ImageLoader";
	public static final String EXTENSION_SVG = ".svg";
	
	/**
	 * Shared bitmap cache for downloaded SVG silhouettes and syncLoadImage results, keyed by URL;
	 * every access in this class synchronizes on the cache itself.
	 */
	private static final LruCache<String, Bitmap> mSVGCache;
		
	private static ImageLoader mInstance = null;
	
	/**
	 * Maps a URL to the requests waiting for its SVG download. A key being present means a worker
	 * task is already running for it, so later requests only join the list.
	 */
	private static final Map<String, List<ImageLoadingRequest>> mRequestsList;
	
	/**
	 * One waiting SVG request. The view and callback are held weakly so a pending download does
	 * not keep them alive; each getter returns null once its target was collected or if none was
	 * given.
	 */
	private class ImageLoadingRequest{
		
		private final WeakReference<ImageView> mImageView;
		private final WeakReference<ImageLoaderCallback> mCallback;
		private int mFallbackResId;
		
		public ImageLoadingRequest(ImageView imageView, ImageLoaderCallback callback, int fallbackResId){
			if (imageView != null){
				mImageView = new WeakReference<ImageView>(imageView);
			}
			else {
				mImageView = null;
			}
			if (callback != null){
				mCallback = new WeakReference<ImageLoaderCallback>(callback);
			}
			else {
				mCallback = null;
			}
			mFallbackResId = fallbackResId;
		}
		
		public ImageView getImageView(){
			return mImageView != null && mImageView.get() != null ? mImageView.get() : null;
		}
		
		public ImageLoaderCallback getCallback(){
			return mCallback != null && mCallback.get() != null ? mCallback.get() : null;
		}
		
		public int getFallbackResId(){
			return mFallbackResId;
		}
	}
	
	static {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// Capacity is one eighth of the VM heap in kilobytes; for example, a 64 MB heap gives
		// maxMemory 65536, so up to 8192 KB of bitmaps.
		mSVGCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1){
					// Entries are weighed in kilobytes, e.g. a 100x100 ARGB_8888 bitmap has 40000
					// bytes and counts as 40000 / 1024 = 39.
					return bitmap.getByteCount() / 1024;
				}
				else {
					return (bitmap.getWidth() * bitmap.getHeight());
				}
			}

		};
		
		mRequestsList = new HashMap<String, List<ImageLoadingRequest>>();
		
	}						

	private ImageLoader() {
	}

	/**
	 * Returns a loader instance
	 */
	public static ImageLoader getInstance() {
		return (mInstance == null) ? new ImageLoader() : mInstance;
	}
	
	/**
	 * Drawable resources are set directly on the calling thread; any other resource type is
	 * treated as an SVG and parsed off the UI thread, optionally rendered as a white silhouette.
	 */
	public void loadImage(ImageView imageView, int resourceId, boolean changeToSilhouette) {
		if (imageView != null) {
			String resourceType = imageView.getResources().getResourceTypeName(resourceId);
			if("drawable".equalsIgnoreCase(resourceType)){
				imageView.setImageResource(resourceId);
			}
			else{
				SVGResourceLoader loader = new SVGResourceLoader(imageView, changeToSilhouette);
				startAsyncTaskInParallel(loader, resourceId);
			}
		}
	}

	public void loadImage(ImageView imageView, int resourceId){
		loadImage(imageView, resourceId, true);
	}
	
	public void loadImage(ImageView imageView, String url) {
		loadImage(imageView, url, null, null, 0, 0, 0);
	}
	
	public void loadImage(ImageView imageView, String url, ImageLoaderCallback callback, Bitmap placeHolder) {
		loadImage(imageView, url, callback, placeHolder, 0, 0, 0);
	}
	
	public void loadImage(ImageView imageView, String url, int fallbackResId) {
		loadImage(imageView, url, null, null, 0 , 0, fallbackResId);
	}
	
	public void loadImage(ImageView imageView, String url, Bitmap placeHolder, int animId) {
		loadImage(imageView, url, null, placeHolder, 0, animId, 0);
	}

	/**
	 * Central dispatcher for URL loads. A null view does nothing. A null URL shows only an
	 * explicit fallback, so overloads that pass 0 leave the view unchanged in that case.
	 */
	private void loadImage(ImageView imageView, String url,
			ImageLoaderCallback callback, Bitmap placeHolder, int placeHolderId, int animId, int fallbackResId) {
		if (imageView != null) {
			if (url != null) {
				// The photo placeholder default applies only to non-null URLs, because this sits
				// inside the URL check.
				if (fallbackResId == 0) {
					fallbackResId = R.drawable.photo_placeholder;
				}

				AQuery mQuery = new AQuery(imageView);
				// Case-insensitive check: "icon.SVG" takes the SVG path, while a URL with a query
				// string after ".svg" does not.
				if (url.toLowerCase().endsWith(EXTENSION_SVG)) {
					loadSvg(imageView, url, callback, null, placeHolderId, fallbackResId);
				} else if (callback != null) {
					// The callback receives the URL, view, bitmap and AQuery's status code; the
					// fallback resource is not passed on this path.
					mQuery.image(url, true, true, 399, placeHolderId, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							callback.success(url, iv, bm, status.getCode());
						}
					});
				} else {
					// Without a callback, AQuery handles display itself, using the fallback
					// resource and a network fade-in unless an animation id was given.
					mQuery.image(url, false, true, 399, fallbackResId, (Bitmap) null,
							animId == 0 ? AQuery.FADE_IN_NETWORK : animId);
				}
			}
			else {
				if (fallbackResId != 0) {
					imageView.setImageResource(fallbackResId);
				}
			}
		}	
	}
	
	/**
	 * Get the bitmap from memory cache
	 * @param url
	 * @return
	 */
	private Bitmap getBitmapFromMemCache(String url){
		synchronized (mSVGCache){
			return mSVGCache.get(url);
		}
	}
	
	/**
	 * Put the bitmap into the cache
	 * @param url
	 * @param bitmap
	 */
	private void addBitmapToMemCache(String url, Bitmap bitmap){
		// Existing entries are not replaced, and a null bitmap from a failed decode is never
		// cached.
		if (getBitmapFromMemCache(url) == null && bitmap != null){
			synchronized(mSVGCache){
				mSVGCache.put(url, bitmap);
			}
		}
	}
	
	/**
	 * Downloads and create silhouette for svg image
	 * @param imageView - target
	 * @param source - url
	 * @param callback - if null fills ImageView.setImage(Drawable)
	 * @param placeHolder - not null if we want to set placeholder before operation complete
	 * @param placeHolderRes - id of placeholder resource
	 * @param fallbackResId - id of fallback resource (used when operation fails)
	 */
	private void loadSvg(ImageView imageView, String source, ImageLoaderCallback callback, 
			Bitmap placeHolder, int placeHolderRes, int fallbackResId){
		
		//set placeholder
		if (placeHolder != null){
			imageView.setImageBitmap(placeHolder);
		}
		else if (placeHolderRes != 0){
			imageView.setImageResource(placeHolderRes);
		}
		
		/* Load bitmap from memory cache - no need to do task*/
		Bitmap bitmap = getBitmapFromMemCache(source);
		// A cache hit is delivered synchronously on the calling thread with STATUS_OK, skipping
		// the request queue.
		if (bitmap != null){
			notifyImageLoader(callback, imageView, source, bitmap, ImageLoaderCallback.STATUS_OK, fallbackResId);
			Utils.Log.i(TAG, "loadSvg - loaded from memory: " + source);
		}
		/* load by worker task if image is not exist in memory cache */
		else{
			Utils.Log.i(TAG, "loadSvg - creating request: " + source);
			ImageLoadingRequest request = new ImageLoadingRequest(imageView, callback, fallbackResId);
			// Checking and inserting under one lock means only the first request for a URL starts
			// a task; later ones join its list and are served by notifyRequests.
			synchronized (mRequestsList){
				if (mRequestsList.containsKey(source)){
					Utils.Log.i(TAG, "loadSvg - adding to exist queue: " + source);
					List<ImageLoadingRequest> requestList = mRequestsList.get(source);
					requestList.add(request);
				}
				else{
					Utils.Log.i(TAG, "loadSvg - creating queue and running network request: " + source);
					List<ImageLoadingRequest> requestList = new ArrayList<ImageLoadingRequest>();
					requestList.add(request);
					
					mRequestsList.put(source, requestList);
					
					SVGWorkerTask task = new SVGWorkerTask();
					// Plain execute() uses AsyncTask's default executor, which runs tasks one
					// after another on Honeycomb and later, unlike startAsyncTaskInParallel.
					task.execute(source);
				}
			}
		}
	}
	
	/**
	 * Notifies all pending requests when network operation completes
	 * @param imageUrl
	 * @param image
	 * @param statusCode - status code of operation
	 */
	private void notifyRequests(String imageUrl, Bitmap image, int statusCode){
		// Called from onPostExecute on the UI thread. Delivers the same bitmap, or null, to each
		// waiting request in arrival order. It then drops the entry, so the next request for this
		// URL either hits the cache or starts a new download.
		synchronized (mRequestsList){
			List<ImageLoadingRequest> requestList = mRequestsList.get(imageUrl);
			for (ImageLoadingRequest request : requestList){
				notifyImageLoader(request.getCallback(), request.getImageView(), imageUrl, image, statusCode, request.getFallbackResId());
			}
			mRequestsList.remove(imageUrl);
		}
	}
	
	/**
	 * Notifies SVG loader of image loading operation complete
	 * @param callback
	 * @param imageView target
	 * @param source
	 * @param bitmap loaded image
	 * @param statusCode 
	 * @param fallbackResId
	 */
	private void notifyImageLoader(ImageLoaderCallback callback, ImageView imageView, String source, 
			Bitmap bitmap, int statusCode, int fallbackResId){
		// A collected view is skipped silently. A null bitmap shows the fallback if one is set and
		// never reaches the callback, so callbacks only see successful loads. Otherwise a present
		// callback takes over display entirely.
		if (imageView != null){
			if (bitmap == null){
				if (fallbackResId != 0){
					imageView.setImageResource(fallbackResId);
				}
			}
			else if (callback == null){
				BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
				imageView.setImageDrawable(drawable);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				imageView.setVisibility(View.VISIBLE);
			}
			else {
				callback.success(source, imageView, bitmap, statusCode);
			}
		}
	}

	/**
	 * Creates silhouette image
	 * @param svg
	 * @return
	 */
	private Bitmap createSilhouette(SVG svg){
		// Renders the SVG at its intrinsic size, then turns every pixel whose ARGB value is
		// nonzero white while keeping its alpha. For example, 0x80FF0000 becomes 0x80FFFFFF and
		// 0x00000000 is untouched. Returns null for a null SVG.
		Bitmap bitmap = null;
		if (svg != null){
			Drawable d = svg.createPictureDrawable();
			// A zero intrinsic width or height makes Bitmap.createBitmap throw
			// IllegalArgumentException.
			int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // create an empty bitmap
			Canvas can = new Canvas(bitmap); // create a canvas to draw on the
												// bitmap
			can.drawPicture(svg.getPicture());
			// paint every non-transparent pixel white, keeping its alpha
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					int k = bitmap.getPixel(i, j);
					if (k != 0) {
						k = Color.alpha(k);
						k = Color.argb(k, 255, 255, 255);
						bitmap.setPixel(i, j, k);
					}
				}
			}
		}
		return bitmap;
	}
	
	private void startAsyncTaskInParallel(SVGResourceLoader loader, int resourceId) {
		// Before Honeycomb, execute() already runs tasks in parallel; from Honeycomb on it is
		// serial, so the thread pool executor is named explicitly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loader.execute(resourceId);
		} else {
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resourceId);
		}
	}
	
	/**
	 * Blocking download that shares the SVG memory cache; call it off the UI thread. A cache hit
	 * returns immediately. An empty URL, a malformed URL, an I/O error or an undecodable stream
	 * returns null and caches nothing.
	 */
	public Bitmap syncLoadImage(String imageUrl) {
		Bitmap bmp = null;
		if (imageUrl != null) {
			bmp = getBitmapFromMemCache(imageUrl);
			// if image is not exist in the cache we have to download it
			if (bmp == null && !TextUtils.isEmpty(imageUrl)) {
				Utils.Log.i(TAG, "getBitmapFromConnection - Downloading image: " + imageUrl);
				try {
					URL url = new URL(imageUrl);
					URLConnection ucon = url.openConnection();
					InputStream is = ucon.getInputStream();
					bmp = BitmapFactory.decodeStream(is);
					//cache image
					addBitmapToMemCache(imageUrl, bmp);
				} catch (MalformedURLException e) {
					
				} catch (IOException e) {
				
				}
			}
		}
		return bmp;
	}
	
	/**
	 * Receives successfully loaded bitmaps; STATUS_OK is the status passed for memory-cache hits.
	 */
	public interface ImageLoaderCallback {
		int STATUS_OK = 200;
		void success (String source, ImageView widget, Bitmap img, int status);
	}
	
	private class SVGResourceLoader extends AsyncTask<Integer, Void, Drawable>{

		private final ImageView mImageView;
		private final boolean mSilhouette;
		
		public SVGResourceLoader(ImageView imageView, boolean silhouette){
			mImageView = imageView;
			mSilhouette = silhouette;
		}
		
		@Override
		protected Drawable doInBackground(Integer... params) {
			// A missing or zero resource id yields null, and onPostExecute then leaves the view
			// unchanged.
			int resourceId = 0;
			if (params != null && params.length > 0){
				resourceId = params[0];
			}
			Drawable result = null;
			if (resourceId != 0){
				// mImageView is a strong reference, so the view stays reachable until this task
				// finishes.
				Resources res = mImageView.getResources();
				SVG svg = SVGParser.getSVGFromResource(res, resourceId);
				// A silhouette is rasterized into a BitmapDrawable, while otherwise the
				// PictureDrawable is kept; onPostExecute switches the view to a software layer
				// only in the picture case.
				if (mSilhouette){
					Bitmap bmp = createSilhouette(svg);
					result = new BitmapDrawable(res, bmp);
				}
				else {
					result = svg.createPictureDrawable();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Drawable result){
			super.onPostExecute(result);
			if (result != null){
				if (!mSilhouette && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				mImageView.setImageDrawable(result);
			}
		}
		
	}
	
	private class SVGWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private String mImageUrl;
		/**
		 * Stays -1 unless an HttpResponse arrives; a non-200 code is recorded but leaves the
		 * bitmap null.
		 */
		private int mStatusCode = -1;
		
		public SVGWorkerTask(){
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			if (params != null && params.length > 0){
				mImageUrl = params[0];
			}
			Bitmap result = null;
			if (mImageUrl != null){
				// The response is typed as Object; only an HttpResponse is handled, and anything
				// else leaves result null.
				Object response = SyncHttpRequest.http(mImageUrl);
				if(response != null){
					try {
						if (response instanceof HttpResponse) {
							HttpResponse httpResponse = (HttpResponse) response;
							mStatusCode = httpResponse.getStatusLine().getStatusCode();
							if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()){

								SVG svg = SVGParser.getSVGFromInputStream(httpResponse.getEntity().getContent());
								// Caching happens here on the worker thread, before onPostExecute
								// notifies, so a request made after this point is served from the
								// cache instead of joining the queue.
								result = createSilhouette(svg);
								//cache image
								addBitmapToMemCache(mImageUrl, result);
							}
						}
					} catch (IOException ex) {

					}
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Bitmap result){
			// Runs on the UI thread, so every waiting view is updated there; result may be null.
			super.onPostExecute(result);
			
			//notify requests
			notifyRequests(mImageUrl, result, mStatusCode);
		}
	}
}
