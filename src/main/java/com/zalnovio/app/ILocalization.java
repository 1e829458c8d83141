package com.zalnovio.app;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface for Translations and all services related with Localization of the
 * current app
 * 
 */
public interface ILocalization {
	/**
	 * This method will read the translation from the cached translation file,
	 * or from the bundled raw resource if no cached file exists. Its format
	 * must be that of a JSON object with the translations under "items":
	 * {"items":{"key1":"value1", "key2":"value2"...}}
	 */
	void readTranslation(Context context);

	/**
	 * Overrides the translation data used by the current app with the given values
	 * 
	 * @param overrideValues
	 *            JSONObject in the format {"key1":"value1",
	 *            "key2":"value2"...}
	 */
	void overrideTranslation(JSONObject overrideValues);

	/**
	 * Will save the current translation to a file with the new data added
	 * using the overrideTranslation method
	 */
	void saveTranslation(Context context);
	
	/**
	 * Method will return the translated value for any given key using the
	 * local Translation data
	 * 
	 * @param key
	 *            The string keys from the translation. (Human readable code
	 *            that represents the String to be translated)
	 * @return String representation of the value tied to the key. If the key
	 *         does not exist, an empty string for keys in the {$key} format,
	 *         otherwise the key itself
	 */
	String getTranslatedString(String key, JSONObject overrideTranslation, Map<String, String> additionalData);

	/**
	 * Sets the localization data based on the received JSONObject
	 * 
	 * @param localizationJson
	 *            the JSONObject representing the localization data
	 */
	void setLocalizationData(JSONObject localizationJson) throws JSONException;

	/**
	 * Formats the number using the decimal and grouping separators of the
	 * current translation, so a number like 1000000.456 will be returned as
	 * <b>1,000,000.456</b> when those separators are <b>.</b> and <b>,</b>
	 * 
	 * @param number
	 *            input number to convert
	 * @return String with the formatted number
	 */
	String formatNumber(float number);

	/**
	 * @see #formatNumber(float)
	 */
	String formatNumber(int number);

	/**
	 * Formats the number with the given format, using the separators of the
	 * current translation
	 * 
	 * @param number
	 *            input number to convert
	 * @param format
	 *            example: #,##0.#
	 * @return String with the number formatted as desired.
	 */
	String formatNumber(float number, String format);

	/**
	 * This method will format a number to values like 10.3k or 10.3m (Million)
	 * 
	 * @param number
	 *            to format
	 * @return String
	 */
	String formatAsUnits(int number);
}
