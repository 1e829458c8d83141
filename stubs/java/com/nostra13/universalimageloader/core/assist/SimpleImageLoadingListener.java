// Stands in for Universal Image Loader's pre-1.7 API (served only from 1.9, with another API):
// the listener told when an image has loaded.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

public class SimpleImageLoadingListener {

	/** The loaded image, or null when it could not be loaded */
	public void onLoadingComplete(Bitmap loadedImage) {
	}
}
