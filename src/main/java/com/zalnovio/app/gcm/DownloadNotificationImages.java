/*
 * Loads the images a notification-center entry needs on a background thread, then hands them to
 * NotificationHandler on the main thread. doInBackground stores the entry in mData, fetches its
 * big image through ImageLoader, makes a 64dp square thumbnail from it, and decodes the app's
 * notification icon resource. All three go into one map keyed by the image URL,
 * KEY_NOTIFICATION_IMAGE_THUMBNAIL and ICON_NOTIFICATION. onPostExecute then reads mData and the
 * map.
 */
package com.zalnovio.app.gcm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.zalnovio.app.Utils;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class DownloadNotificationImages extends
		AsyncTask<Notification.NotificationCenter, Void, Map<String, Bitmap>> {

	private static final String TAG = "DownloadNotificationImages";

	public static final String KEY_NOTIFICATION_IMAGE_THUMBNAIL = "image_thumbnail";

	public static final String ICON_NOTIFICATION = "drawable/notification_icon";

	private Context mContext;
	Notification.NotificationCenter mData;

	public DownloadNotificationImages(Context context) {
		mContext = context;
	}

	@SuppressWarnings("unused")
	@Override
	protected Map<String, Bitmap> doInBackground(Notification.NotificationCenter... params) {
		// Stays null when no entry or a null entry is passed, and onPostExecute still forwards
		// that null map.
		Map<String, Bitmap> images = null;

		if (null != params && 0 < params.length) {
			mData = params[0];
			if (null != mData) {
				images = new HashMap<String, Bitmap>();
				String url;
				Bitmap bmp;

				// loading notification big image
				{
					url = mData.getImageUrl();
					Utils.Log.i(TAG, "doInBackground - notification big image: "
							+ url);
					bmp = ImageLoader.getInstance().syncLoadImage(url);
					if (null != bmp) {
						// Keyed by the URL itself, so a reader must look it up with the same
						// getImageUrl value.
						images.put(url, bmp);
						try {
							// small thumbnail of the big image
							int thumbnailImageSize = Utils.UI
									.convertDpToPx(64.0F);
							// Any failure while sizing or cropping is swallowed, so the map simply
							// lacks the thumbnail key.
							images.put(
									KEY_NOTIFICATION_IMAGE_THUMBNAIL,
									ThumbnailUtils.extractThumbnail(bmp,
											thumbnailImageSize,
											thumbnailImageSize));
						} catch (Throwable th) {
						}
					}
				}

				// loading system image
				{
					if (null != mContext) {
						Utils.Log.i(TAG,
								"doInBackground - loading system image");
						String packageName = mContext.getPackageName();
						Resources res = mContext.getResources();
						int id = res.getIdentifier(ICON_NOTIFICATION, null,
								packageName);
						// A failed lookup or decode gives null here, and the icon key is then left
						// out.
						bmp = getBitmapFromResources(res, id);
						if (null != bmp) {
							images.put(ICON_NOTIFICATION, bmp);
						}
					}
				}
			}
		}

		return images;
	}

	private static Bitmap getBitmapFromResources(Resources res, int resourceId) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeResource(res, resourceId);
		} catch (Throwable t) {
		}

		return bmp;
	}

	@Override
	protected void onPostExecute(Map<String, Bitmap> result) {
		super.onPostExecute(result);
		NotificationHandler.getInstance().displayCenterNotification(mContext,
				mData, result);

		// Drops the context reference once the task has done its work.
		mContext = null;
	}
}
