/*
 * Keeps one translation dictionary, a JSON object of key to string, together with the decimal and
 * grouping separators read from it. readTranslation loads the cached file in the cache directory,
 * or the bundled English raw resource when no cached file exists, and passes it to
 * setLocalizationData. Later calls and overrideTranslation merge new keys into the same
 * dictionary. saveTranslation writes the dictionary back under "items" on a background task, so
 * the next readTranslation picks it up. getTranslatedString and the format methods read this
 * shared state.
 */
package com.zalnovio.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizationManager implements ILocalization {
	private static final String TAG = "LocalizationManager";
	/**
	 * The same file name is used by both readTranslation and SaveTranslation.
	 */
	private static final String CACHED_FILE_DICTIONARY = "_translation.txt";
	/**
	 * The first character of the value stored under this dictionary key becomes the decimal
	 * separator.
	 */
	private static final String DECIMAL_SYMBOL = "_decimalSymbol";
	private static final String DIGIT_GROUP_SYMBOL = "_digitGroupingSymbol";
	private static final String KEY_ITEMS = "items";

	private JSONObject mStringsDictionary;
	private DecimalFormatSymbols mDecimalFormatSymbols;

	private LocalizationManager() {
	}

	@Override
	public void setLocalizationData(JSONObject localizationJson) throws JSONException {
		// read and set the new localization json object or override the existing one.
		if (localizationJson != null) {
			if (mStringsDictionary == null) {
				// The first call adopts the items object itself, and later calls merge their items
				// into it.
				mStringsDictionary = localizationJson.getJSONObject(KEY_ITEMS);
			} else {
				overrideTranslation(localizationJson.getJSONObject(KEY_ITEMS));
			}
		}

		// if we have a full dictionary, then we read the characters from there, and add it to the DecimalFormatSymbols
		if (mStringsDictionary != null) {
			// Rebuilt on every call, so merged separator keys take effect; getString throws
			// JSONException if either key is missing.
			mDecimalFormatSymbols = new DecimalFormatSymbols();
			mDecimalFormatSymbols.setDecimalSeparator(mStringsDictionary.getString(DECIMAL_SYMBOL).charAt(0));
			mDecimalFormatSymbols.setGroupingSeparator(mStringsDictionary.getString(DIGIT_GROUP_SYMBOL).charAt(0));
		}
	}

	@Override
	public void overrideTranslation(JSONObject overrideValues) {
		if (overrideValues != null) {
			Iterator<String> iter = overrideValues.keys();
			if (iter != null) {
				while (iter.hasNext()) {
					try {
						String key = iter.next();
						// Existing keys are overwritten; a dictionary must already be loaded.
						mStringsDictionary.putOpt(key, overrideValues.opt(key));
					} catch (JSONException e) {
					}
				}
			}
		}
	}

	@Override
	public String getTranslatedString(String key, JSONObject overrideTranslation, Map<String, String> additionalData) {
		String value = null;
		boolean isTranslatedString = false;
		try{
			// if the key is not in the correct format we should keep the same
			// otherwise (if the format is correct), we will remove the '{$' and '}'
			if (key != null) {
				// Example: "{$title}" becomes "title" and counts as translatable, while "title" is
				// kept as it is and a warning is logged.
				if (key.startsWith("{$") && key.endsWith("}")) {
					key = key.substring(2, key.length() - 1);
					isTranslatedString = true;
				} else
					Utils.Log.w(TAG, " - Invalid key. please wrap with the needed format: " + key);
			}
			// The override object is checked first; value stays null when the key is absent there.
			if(overrideTranslation != null && overrideTranslation.has(key))
				value =  overrideTranslation.optString(key);
			if (value == null) {
				if (mStringsDictionary.has(key))
					value =  mStringsDictionary.optString(key);
				else
					//if value is not found, then we keep the same key (if it was translateable, show nothing)
					value = isTranslatedString ? "" : key; 
			}
			if(value != null && additionalData != null){
				for (String curKey : additionalData.keySet()) {
					// Example: the value "Total {count}" with count mapped to "3" becomes "Total
					// 3".
					value = value.replace("{"+curKey+"}",additionalData.get(curKey));
				}
			}
		}catch (Exception e) {
			// Any exception, such as no dictionary loaded yet or a null replacement value, results
			// in an empty string.
			Utils.Log.e(TAG, "exception in getTranslatedString", e);
			value = "";
		}

		return value;
	}

	@Override
	public String formatNumber(float number) {
		// Groups digits in threes and keeps up to three fraction digits, using the separators from
		// the dictionary.
		NumberFormat formatter = new DecimalFormat("###,###,###,###,###.###", mDecimalFormatSymbols);
		return formatter.format(number);
	}

	@Override
	public String formatNumber(int number) {
		NumberFormat formatter = new DecimalFormat("###,###,###,###,###.###", mDecimalFormatSymbols);
		return formatter.format(number);
	}

	@Override
	public String formatNumber(float number, String format) {
		NumberFormat formatter = new DecimalFormat(format, mDecimalFormatSymbols);
		return formatter.format(number);
	}

	@Override
	public String formatAsUnits(int num) {
		DecimalFormat decimalFormat = new DecimalFormat("###.#");
		// DOWN truncates instead of rounding, so 10,390 becomes 10.39 and then "10.3k".
		decimalFormat.setRoundingMode(RoundingMode.DOWN);
		int count = 0;
		double prettyDouble = num;

		// Each division by 1000 moves up one suffix; for an int, count stops at 3 (2,147,483,647
		// gives "2.1b"), and negative numbers are never divided and get no suffix.
		while (prettyDouble >= 1000) {
			prettyDouble = prettyDouble / 1000;
			count++;
		}

		return decimalFormat.format(prettyDouble) + getUnit(count);
	}

	private String getUnit(int count) {
		String unit = "";

		// A count of 0 keeps the empty suffix.
		switch (count) {
		case 1:
			unit = "k";
			break;
		case 2:
			unit = "m";
			break;
		case 3:
			unit = "b";
			break;
		case 4:
			unit = "t";
			break;
		}

		return unit;
	}

	@Override
	public void saveTranslation(Context appContext) {
		// Hands the current dictionary object to a background task.
		new SaveTranslation(appContext).execute(new JSONObject[] { mStringsDictionary });
	}

	@Override
	public void readTranslation(Context appContext) {
		File f = new File(appContext.getCacheDir(), CACHED_FILE_DICTIONARY);
		try {
			BufferedReader br;
			// A saved translation takes priority over the bundled one, so it persists across
			// restarts.
			if (f.exists()) {
				FileReader fr = new FileReader(f);
				br = new BufferedReader(fr);
			} else {
				Resources res = appContext.getResources();
				InputStream ins = res.openRawResource(R.raw.translation_en);
				InputStreamReader isr = new InputStreamReader(ins);
				br = new BufferedReader(isr);
			}

			StringBuilder sb = new StringBuilder();
			// Lines are joined without line breaks before the JSON is parsed.
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}

			br.close();

			// Errors are only logged, so the dictionary stays as it was, which is null on the
			// first call.
			JSONObject translation = new JSONObject(sb.toString());
			setLocalizationData(translation);
		} catch (FileNotFoundException e) {
			Utils.Log.e(TAG, "readTranslation: ", e);
		} catch (IOException e) {
			Utils.Log.e(TAG, "readTranslation: ", e);
		} catch (JSONException e) {
			Utils.Log.e(TAG, "readTranslation: ", e);
		}
	}

	private class SaveTranslation extends AsyncTask<JSONObject, Void, Void> {
		Context mContext = null;

		public SaveTranslation(Context c) {
			mContext = c;
		}

		@Override
		protected Void doInBackground(JSONObject... data) {
			JSONObject translation = data[0];
			if (mContext != null && translation != null) {
				File f = new File(mContext.getCacheDir(), CACHED_FILE_DICTIONARY);
				try {
					// Writes only if the file exists or can be created; wrapping the dictionary
					// under "items" matches what setLocalizationData expects.
					if (f.exists() || f.createNewFile()) {
						JSONObject translationOutput = new JSONObject();
						translationOutput.put(KEY_ITEMS, translation);

						String transStr = translationOutput.toString();

						// Create file
						FileWriter fw = new FileWriter(f);
						BufferedWriter bw = new BufferedWriter(fw);
						// Write the string to the file
						bw.write(transStr);
						bw.flush();
						bw.close();
					} else {
						Utils.Log.i(TAG, "File not created");
					}

				} catch (IOException e) {
					Utils.Log.e(TAG, "saveTranslation: ", e);
				} catch (JSONException e) {
					Utils.Log.e(TAG, "saveTranslation: ", e);
				}
			}
			// Drops the context reference once the write is done.
			mContext = null;
			return null;
		}
	}
}
