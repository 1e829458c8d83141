/*
 * Shows a picture with a row of filter buttons: each button re-filters the original picture on an
 * AsyncTask and shows the result, and the watermark, fetched with AQuery, is drawn over a copy of
 * the filtered picture each time it is shown or requested. setLiveAlbumImage must be called first;
 * it sets mOriginal and mFiltered to the same bitmap, and every filter starts again from
 * mOriginal, so picks do not stack. A newer filter click cancels the running task. The filters
 * work on ARGB pixel arrays: 3x3 convolutions, luminance-based stamp, contour and grayscale, and
 * per-channel point maps.
 */
package com.zalnovio.app.pages.livealbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalnovio.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The picture about to be posted to the live album: the user picks one of the filters (applied in the background),
 * the watermark is drawn over it, and the composed picture is what is posted.
 */
public class LiveAlbumPicker extends LinearLayout {

	public static class ImageWaterMark {
		private String mUrl;
		private int mTop;
		private int mLeft;
		private Bitmap mImage;
	}

	/** Filter ids: 0 none, 1 stamp, 2 bump, 3 contour, 4 grayscale, 5 contrast, 6 gain, 7 gamma, 8 invert, 9 emboss, 10 solarize, 11 edge */
	public static class FilterData {
		private int mId;
		private String mName;
		private JSONObject mParams;
	}

	/**
	 * 3x3 kernels in row-major order, read by convolve at index (ky + 1) * 3 + kx + 1.
	 */
	private static final int[] BUMP = {-1, -1, 0, -1, 1, 1, 0, 1, 1};
	private static final int[] EMBOSS = {-2, -1, 0, -1, 1, 1, 0, 1, 2};
	private static final int[] EDGE = {-1, -1, -1, -1, 8, -1, -1, -1, -1};

	private Bitmap mOriginal;
	private Bitmap mFiltered;
	private ImageWaterMark mWaterMark;
	private AsyncTask<Void, Void, Bitmap> mApplier;

	public LiveAlbumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static ImageWaterMark parseWaterMark(JSONObject json) {
		// Null means no watermark; a missing location leaves the offset at 0, 0, the picture's
		// top-left corner.
		if (json == null || json.optString("url").length() == 0) {
			return null;
		}
		ImageWaterMark waterMark = new ImageWaterMark();
		waterMark.mUrl = json.optString("url");
		JSONObject location = json.optJSONObject("location");
		if (location != null) {
			waterMark.mTop = location.optInt("top");
			waterMark.mLeft = location.optInt("left");
		}
		return waterMark;
	}

	public static FilterData parseFilter(JSONObject json) {
		FilterData filter = new FilterData();
		filter.mId = json.optInt("id");
		filter.mName = json.optString("name");
		// Defaults to an empty object so filter and channel can call opt methods on mParams
		// without null checks; json itself must be non-null, unlike in parseWaterMark.
		filter.mParams = json.optJSONObject("params") != null ? json.optJSONObject("params") : new JSONObject();
		return filter;
	}

	public void setLiveAlbumImage(Bitmap image, ArrayList<FilterData> filters, ImageWaterMark waterMark) {
		mOriginal = image;
		// The unfiltered picture is shown until a filter finishes.
		mFiltered = image;
		mWaterMark = waterMark;
		showSelected();
		LinearLayout filtersBar = (LinearLayout) findViewById(R.id.live_album_filters);
		for (int i = 0; filters != null && i < filters.size(); i++) {
			final FilterData filter = filters.get(i);
			TextView button = (TextView) inflate(getContext(), R.layout.live_album_filter_item, null);
			button.setText(filter.mName);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					applyFilter(filter);
				}
			});
			filtersBar.addView(button);
		}
		if (waterMark != null) {
			new AQuery(getContext()).ajax(waterMark.mUrl, Bitmap.class, new AjaxCallback<Bitmap>() {
				@Override
				public void callback(String url, Bitmap bitmap, AjaxStatus status) {
					// showSelected already ran before the download; running it again here makes
					// the watermark appear once it arrives.
					mWaterMark.mImage = bitmap;
					showSelected();
				}
			});
		}
	}

	/** @return a new bitmap: the picture with the chosen filter and the watermark */
	public Bitmap getSelectedBitmap() {
		if (mFiltered == null) {
			return null;
		}
		// Drawn on a mutable ARGB copy so mFiltered stays free of the watermark and can be
		// composed again.
		Bitmap result = mFiltered.copy(Bitmap.Config.ARGB_8888, true);
		if (mWaterMark != null && mWaterMark.mImage != null) {
			new Canvas(result).drawBitmap(mWaterMark.mImage, mWaterMark.mLeft, mWaterMark.mTop, null);
		}
		return result;
	}

	public void cancelCurrentFilterApplier() {
		if (mApplier != null) {
			// A cancelled AsyncTask does not run onPostExecute, so an older filter does not
			// overwrite a newer pick.
			mApplier.cancel(true);
		}
	}

	private void showSelected() {
		if (mFiltered != null) {
			((ImageView) findViewById(R.id.live_album_image)).setImageBitmap(getSelectedBitmap());
		}
	}

	private void applyFilter(final FilterData filter) {
		cancelCurrentFilterApplier();
		if (mOriginal == null) {
			return;
		}
		mApplier = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... nothing) {
				Bitmap result = mOriginal;
				// applyTimes is floored at 1, and each pass filters the previous pass's output,
				// e.g. applyTimes 3 runs three passes; cancellation stops the loop between passes.
				for (int i = 0; i < Math.max(1, filter.mParams.optInt("applyTimes", 1)) && !isCancelled(); i++) {
					result = filter(filter, result);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				mFiltered = result;
				showSelected();
			}
		};
		mApplier.execute();
	}

	private static Bitmap filter(FilterData filter, Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		image.getPixels(in, 0, w, 0, 0, w, h);
		JSONObject p = filter.mParams;
		int[] kernel = filter.mId == 2 ? BUMP : filter.mId == 9 ? EMBOSS : filter.mId == 11 ? EDGE : null;
		// Used only by contour: 5 luminance bands by default, at least 1.
		int levels = Math.max(1, p.optInt("level", 5));
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int c = in[i];
				if (kernel != null) {
					out[i] = convolve(in, w, h, x, y, kernel);
				} else if (filter.mId == 1) {
					// Softness is floored at 0.001 to keep the divisor non-zero. Example:
					// threshold 0.5, softness 0.1, luminance 0.55 gives a = (0.55 - 0.5 + 0.1) /
					// 0.2 = 0.75; with softness 0, a luminance above 0.501 gives a = 1, the white
					// colour.
					double t = p.optDouble("threshold", 0.5), s = Math.max(0.001, p.optDouble("softness", 0));
					double a = Math.max(0, Math.min(1, (luminance(c) - t + s) / (2 * s)));
					out[i] = mix(p.optInt("black", 0xff000000), p.optInt("white", 0xffffffff), a);
				} else if (filter.mId == 3) {
					int band = (int) (luminance(c) * levels);
					// A pixel turns black when its band differs from its right or lower neighbour:
					// with 5 levels, luminance 0.39 is band 1 and 0.41 is band 2, so a line is
					// drawn between them.
					boolean line = (x + 1 < w && band != (int) (luminance(in[i + 1]) * levels))
							|| (y + 1 < h && band != (int) (luminance(in[i + w]) * levels));
					out[i] = line ? 0xff000000 : 0xffffffff;
				} else if (filter.mId == 4) {
					// Alpha is kept and luminance is truncated; white gives 1.0 * 255 = 255.
					int l = (int) (luminance(c) * 255);
					out[i] = (c & 0xff000000) | l << 16 | l << 8 | l;
				} else {
					// Every other id, including 0 and unknown ids, goes through channel, whose
					// default case returns the channel value unchanged.
					out[i] = (c & 0xff000000) | channel(filter.mId, p, c >> 16 & 0xff) << 16
							| channel(filter.mId, p, c >> 8 & 0xff) << 8 | channel(filter.mId, p, c & 0xff);
				}
			}
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	/** A colour channel (0..255) through the point filters: contrast, gain, gamma, invert, solarize */
	private static int channel(int id, JSONObject p, int value) {
		// Works in 0..1 and clamps back to 0..255. Contrast example: 200 is 0.784; with contrast
		// 2, (0.784 - 0.5) * 2 + 0.5 = 1.07, clamped to 255. Gamma 2 turns 0.25 into 0.5, i.e.
		// 128.
		double v = value / 255.0;
		switch (id) {
		case 5:
			v = (v * p.optDouble("brightness", 1) - 0.5) * p.optDouble("contrast", 1) + 0.5;
			break;
		case 6:
			double g = p.optDouble("gain", 0.5), b = p.optDouble("bias", 0.5);
			// With the defaults gain 0.5 and bias 0.5, both k and the bias factor are 0, so the
			// value passes through unchanged.
			double k = (1 / g - 2) * (1 - 2 * v);
			v = v < 0.5 ? v / (k + 1) : (k - v) / (k - 1);
			v = v / ((1 / b - 2) * (1 - v) + 1);
			break;
		case 7:
			v = Math.pow(v, 1 / p.optDouble("gamma", 1));
			break;
		case 8:
			v = 1 - v;
			break;
		case 10:
			// Folds around the middle: 0.25 and 0.75 both become 0.5.
			v = v > 0.5 ? 2 * (v - 0.5) : 2 * (0.5 - v);
			break;
		default:
			break;
		}
		return (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
	}

	private static int convolve(int[] in, int w, int h, int x, int y, int[] kernel) {
		int r = 0, g = 0, b = 0;
		for (int ky = -1; ky <= 1; ky++) {
			for (int kx = -1; kx <= 1; kx++) {
				// Coordinates are clamped, so border pixels reuse the nearest edge pixel instead
				// of reading outside the array.
				int c = in[Math.min(h - 1, Math.max(0, y + ky)) * w + Math.min(w - 1, Math.max(0, x + kx))];
				int k = kernel[(ky + 1) * 3 + kx + 1];
				r += k * (c >> 16 & 0xff);
				g += k * (c >> 8 & 0xff);
				b += k * (c & 0xff);
			}
		}
		// Alpha comes from the centre pixel; each channel sum is clamped to 0..255.
		return (in[y * w + x] & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}

	private static double luminance(int c) {
		return (0.299 * (c >> 16 & 0xff) + 0.587 * (c >> 8 & 0xff) + 0.114 * (c & 0xff)) / 255;
	}

	private static int mix(int from, int to, double a) {
		int out = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			// Blends all four bytes, alpha included; >>> keeps the sign bit out. With a = 0.75,
			// from 0x00 to 0xff gives round(191.25) = 191.
			out |= (int) Math.round((from >>> shift & 0xff) * (1 - a) + (to >>> shift & 0xff) * a) << shift;
		}
		return out;
	}
}
