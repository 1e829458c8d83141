/*
 * Holds the data for the filters dialog: an image URI, extra options carrying a watermark, and a
 * list of filter descriptions. FilterData reads a filter's name and, from an optional params
 * object, the number of times to apply it. Each subclass overrides parseParams to read its own
 * parameters from that same object. Numeric ids name the filter kinds.
 */
package com.zalnovio.app.pages.livealbum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAlbumFiltersDialogData {

	private ExtraOptions extraOptions;
	private String imageURI;
	private List<FilterData> mFiltersList;

	public String getImageURI() {
		return imageURI;
	}

	/**
	 * The watermark comes from the extra options; its position is the top and left values of the
	 * nested Location.
	 */
	public Watermark getWatermark() {
		return extraOptions.watermark;
	}

	public void parseFilters(JSONArray filtersArr) {
		// A null array leaves the list as it was; any other array replaces it with a new list.
		if (filtersArr == null) {
			return;
		}
		mFiltersList = new ArrayList<FilterData>();
		for (int i = 0; i < filtersArr.length(); i++) {
		}
	}
	
	public class Watermark {
		
		private class Location {
			private int top;
			private int left;
		}
		
		private Location location;
		private String url;
		
		public String getUrl() {
			return url;
		}
		
		public int getTop(){
			return location.top;
		}

		public int getLeft(){
			return location.left;
		}
	}

	private class ExtraOptions {
		private String okTitle;
		private String cancelButton;
		private String inputPlaceholder;
		private Watermark watermark;
	}

	public static class FilterData {

		static final HashSet<FilterData> sSupportedFilters = new HashSet<FilterData>();

		/**
		 * Numeric ids for the filter kinds, compared against the id field read in createFilter;
		 * NO_FILTER, 0, is the only one visible outside this class.
		 */
		private static final int BUMP = 2;
		private static final int STAMP = 1;
		private static final int CONTOUR = 3;

		private static final int GRAYSCALE = 4;
		private static final int SOLARIZE = 10;
		private static final int EMBOSS = 9;
		private static final int EDGE = 11;
		private static final int CONTRAST = 5;
		private static final int GAMMA = 7;
		private static final int GAIN = 6;
		private static final int INVERT = 8;

		public static final int NO_FILTER = 0;

		private static final String KEY_ID = "id";
		private static final String KEY_FILTER_NAME = "name";
		private static final String KEY_APPLY_TIMES = "applyTimes";
		private static final String KEY_PARAMS = "params";
		
		

		protected String mFilterName;
		private int mFilterId;
		private int mApplyTimes;

		public static FilterData createFilter(JSONObject filterDataObj) {
			// A missing id reads as -1, which none of the id constants use.
			int filterId = filterDataObj.optInt(KEY_ID, -1);
			if (sSupportedFilters.contains(filterId)) {
			}
			return null;
		}

		public int getApplyTimes() {
			return mApplyTimes;
		}

		public int getFilterId() {
			return mFilterId;
		}

		public String getFilterName() {
			return mFilterName;
		}

		/**
		 * Reads the name, then hands the params object to parseParams; without params every
		 * numeric parameter keeps Java's default of 0.
		 */
		public void parseData(JSONObject data) {
			mFilterName = data.optString(KEY_FILTER_NAME);
			JSONObject params = data.optJSONObject(KEY_PARAMS);
			if (params != null) {
				parseParams(params);
			}
		}

		/**
		 * The subclasses override this without calling it, so only plain FilterData instances get
		 * mApplyTimes; optInt gives 0 for a missing key.
		 */
		protected void parseParams(JSONObject params) {
			mApplyTimes = params.optInt(KEY_APPLY_TIMES);
		}
	}

	/**
	 * Stamp filter parameters: radius, threshold and softness, plus black and white values read as
	 * ints.
	 */
	public static class StampFilterData extends FilterData {

		private static final String KEY_RADIUS = "radius";
		private static final String KEY_THRESHOLD = "threshold";
		private static final String KEY_SOFTNESS = "softness";
		private static final String KEY_BLACK_COLOR = "black";
		private static final String KEY_WHITE_COLOR = "white";

		protected int mRadius;
		protected float mThreshold;
		protected float mSoftness;
		protected int mBlack;
		protected int mWhite;

		@Override
		protected void parseParams(JSONObject params) {
			mRadius = params.optInt(KEY_RADIUS);
			// optDouble returns NaN for a missing key, so an absent threshold or softness becomes
			// Float.NaN rather than 0.
			mThreshold = (float) params.optDouble(KEY_THRESHOLD);
			mSoftness = (float) params.optDouble(KEY_SOFTNESS);
			mBlack = params.optInt(KEY_BLACK_COLOR);
			mWhite = params.optInt(KEY_WHITE_COLOR);
		}

		public float getThreshold() {
			return mThreshold;
		}

		public float getSoftness() {
			return mSoftness;
		}

		public int getBlack() {
			return mBlack;
		}

		public int getWhite() {
			return mWhite;
		}
	}

	/**
	 * Brightness and contrast are read as whole numbers; a missing key gives 0.
	 */
	public static class ContrastFilterData extends FilterData {

		private static final String KEY_BRIGHTNESS = "brightness";
		private static final String KEY_CONTRAST = "contrast";

		private int mBrightness;
		private int mContrast;

		@Override
		protected void parseParams(JSONObject params) {
			mBrightness = params.optInt(KEY_BRIGHTNESS);
			mContrast = params.optInt(KEY_CONTRAST);
		}
	}

	/**
	 * The contour level is an int; offset and scale are floats and are NaN when missing.
	 */
	public static class ContourFilterData extends FilterData {
		private static final String KEY_LEVEL = "level";
		private static final String KEY_OFFSET = "offset";
		private static final String KEY_SCALE = "scale";

		private int mLevel;
		private float mOffset;
		private float mScale;

		@Override
		protected void parseParams(JSONObject params) {
			mLevel = params.optInt(KEY_LEVEL);
			mOffset = (float) params.optDouble(KEY_OFFSET);
			mScale = (float) params.optDouble(KEY_SCALE);
		}
	}

	public static class OilFilterData extends FilterData {
		private static final String KEY_LEVEL = "level";
		private static final String KEY_RANGE = "range";

		private int mLevel;
		private int mRange;

		@Override
		protected void parseParams(JSONObject params) {
			mLevel = params.optInt(KEY_LEVEL);
			mRange = params.optInt(KEY_RANGE);
		}
	}

	public static class EmbossFilterData extends FilterData {
		private static final String KEY_AZIMUTH = "azimuth";
		private static final String KEY_ELEVATION = "elevation";
		/**
		 * The params key is matched exactly as spelled here.
		 */
		private static final String KEY_BUMP_HEIGHT = "bumgHeight";

		private float mAzimuth;
		private float mElevation;
		private float mBumpHeight;

		@Override
		protected void parseParams(JSONObject params) {
			mAzimuth = (float) params.optDouble(KEY_AZIMUTH);
			mElevation = (float) params.optDouble(KEY_ELEVATION);
			mBumpHeight = (float) params.optDouble(KEY_BUMP_HEIGHT);

		}
	}

	public static class GammaFilterData extends FilterData {
		private static final String KEY_GAMMA = "gamma";

		private float mGamma;

		@Override
		protected void parseParams(JSONObject params) {
			mGamma = (float) params.optDouble(KEY_GAMMA);
		}
	}

	public static class GainFilterData extends FilterData {
		private static final String KEY_GAIN = "gain";
		private static final String KEY_BIAS = "bias";

		private float mGain;
		private float mBias;

		@Override
		protected void parseParams(JSONObject params) {
			// Gain and bias become NaN when absent, as with the other float parameters.
			mGain = (float) params.optDouble(KEY_GAIN);
			mBias = (float) params.optDouble(KEY_BIAS);
		}
	}

}
