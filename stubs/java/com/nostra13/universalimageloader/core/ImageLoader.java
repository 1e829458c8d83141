// Stand-in for Universal Image Loader's pre-1.7 API (com.nostra13.universalimageloader), older than every version
// Maven Central serves: loads the image for real, handing the download and decoding on to android-query.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String uri, final SimpleImageLoadingListener listener) {
        new AQuery(context).ajax(uri, Bitmap.class, new AjaxCallback<Bitmap>() {
            @Override
            public void callback(String url, Bitmap bitmap, AjaxStatus status) {
                listener.onLoadingComplete(bitmap);
            }
        });
    }
}
