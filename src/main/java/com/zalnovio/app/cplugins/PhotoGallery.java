/*
 * Opens the native photo gallery from JavaScript. startGallery takes a start index and an array of
 * photo objects and flattens them into parallel per-photo arrays of image URL, title, formatted
 * time and share texts. It then hands those arrays to the gallery screen on the UI thread. Parsing
 * runs on the calling thread, so a malformed entry throws before any UI work starts.
 */
package com.zalnovio.app.cplugins;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGallery extends CordovaPlugin {
	/**
	 * TITLE_KEY and SHARE_INFO_TITLE_KEY share the value "title" but are read from different
	 * objects: the photo and its shareInfo.
	 */
	private static final String TITLE_KEY               = "title";
	private static final String SHARE_INFO_TITLE_KEY    = "title";
	private static final String SHARE_INFO_SUBJECT_KEY  = "emailSubject";
	private static final String SHARE_INFO_TEXT_KEY     = "fbDesc";
	private static final String SHARE_INFO_KEY          = "shareInfo";
	private static final String LARGE_IMAGE_URL_KEY     = "largeImage";
	private static final String PHOTO_TIME_KEY          = "photoTime";
	
	/**
	 * Positions of the start index and the photos array in the exec arguments.
	 */
	private static final int    ARG_INDEX               = 0;
	private static final int    ARG_PHOTOS_ARR          = 1;
	
	private static final String START_GALLERY    = "startGallery";
	/**
	 * Shared formatter in the device's default locale: day and month without leading zeros, time
	 * on a 24-hour clock.
	 */
	private static final Format sDateFormat = new SimpleDateFormat("d/M/yyyy HH:mm:ss", Locale.getDefault());


	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException{
		if(action.equals(START_GALLERY)){
			startGallery(args.getInt(ARG_INDEX), args.getJSONArray(ARG_PHOTOS_ARR));
		}
		
		// Returns true for any action, so unknown actions are not reported as invalid; no callback
		// result is ever sent.
		return true;
	}
	
	private void startGallery(final int index, final JSONArray photosJsonArray) throws JSONException {
		final ConduitFragAct conduitFragAct = (ConduitFragAct) cordova.getActivity();
		int photosArrLen = photosJsonArray.length();
		final String[] imageUrls = new String[photosArrLen];
		final String[] titles = new String[photosArrLen];
		final String[] times = new String[photosArrLen];
		final String[] shareInfoTitles  = new String[photosArrLen];
		final String[] shareInfoSubjects = new String[photosArrLen];
		final String[] shareInfoTexts = new String[photosArrLen];
		for (int i = 0 ; i < photosArrLen ; i++){
			JSONObject photoObj = photosJsonArray.getJSONObject(i);
			// optString gives an empty string when largeImage is missing.
			imageUrls[i] = photoObj.optString(LARGE_IMAGE_URL_KEY);
			titles[i]    = ParseUtils.getStringValueNotNull(photoObj, TITLE_KEY);
			times[i] = convertToString(photoObj.optLong(PHOTO_TIME_KEY, -1));
			JSONObject shareInfo = photoObj.optJSONObject(SHARE_INFO_KEY);
			// Without shareInfo, that photo's three share entries stay null in the arrays.
			if(shareInfo != null){
				shareInfoTitles[i]  = ParseUtils.getStringValueNotNull(shareInfo, SHARE_INFO_TITLE_KEY);
				shareInfoSubjects[i] = ParseUtils.getStringValueNotNull(shareInfo, SHARE_INFO_SUBJECT_KEY);
				shareInfoTexts[i] = ParseUtils.getStringValueNotNull(shareInfo, SHARE_INFO_TEXT_KEY);
			}
		}
		
		conduitFragAct.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Utils.Navigation.showGallery(conduitFragAct, index, imageUrls, null, titles, times, shareInfoTitles, shareInfoSubjects, shareInfoTexts, null);
			}
		});
	}
	/**
	 * Treats the value as seconds since the epoch and multiplies it by 1000 for Date; 90 gives a
	 * moment 90 seconds after the epoch in the device time zone, while -1, the default for a
	 * missing photoTime, gives an empty string.
	 */
	private String convertToString(long time) {
		if (time != -1) {
			return sDateFormat.format(new Date(time * 1000));
		} else {
			return "";
		}
	}
}
