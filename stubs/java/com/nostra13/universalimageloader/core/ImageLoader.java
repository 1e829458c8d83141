// Stands in for Universal Image Loader's pre-1.7 API (served only from 1.9, with another API):
// loads the image for real by handing on to android-query.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class ImageLoader {

	private static ImageLoader sInstance;

	public static synchronized ImageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoader();
		}
		return sInstance;
	}

	/** Loads the image at that address and hands it (null if it failed) to the listener on the main thread */
	public void loadImage(Context context, String uri, final SimpleImageLoadingListener listener) {
		new AQuery(context).ajax(uri, Bitmap.class, new AjaxCallback<Bitmap>() {
			@Override
			public void callback(String url, Bitmap bitmap, AjaxStatus status) {
				listener.onLoadingComplete(bitmap);
			}
		});
	}
}
