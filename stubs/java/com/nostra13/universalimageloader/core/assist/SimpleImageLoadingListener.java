// Stand-in for Universal Image Loader's pre-1.7 API (com.nostra13.universalimageloader), older than every version
// Maven Central serves: told when the image has loaded.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

public class SimpleImageLoadingListener {

    /** The loaded image, null when it could not be loaded */
    public void onLoadingComplete(Bitmap loadedImage) {
    }
}
