/*
 * Copies loyalty punch counts from a JavaScript localStorage snapshot into native preferences,
 * once: it runs only while the preference loyaltycards_web_local_storage is unset, and sets that
 * preference to an empty string afterwards. For each key whose value is a JSON object string
 * holding currentPunches, the second underscore-separated part of the key becomes a preference
 * key, and its value is a small JSON object with that punch count. No result is ever sent to the
 * callback.
 */
package com.zalnovio.app.cplugins;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.PreferencesWrapper;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MigrationManagerPlugin extends CordovaPlugin {
	private static final String ACTION_LOYALTY_MIGRATION_DATA = "processMigrationData";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean handled;
		
		if (ACTION_LOYALTY_MIGRATION_DATA.equals(action))
		{
			handled = true;
			try {
				if (args != null && args.length() > 0) {
					JSONObject obj = args.optJSONObject(0);
					if (obj != null) {
						JSONObject localStorageJson = obj.optJSONObject("localStorage");
						if (localStorageJson != null) {
							String currentCards = PreferencesWrapper.getStringValue("loyaltycards_web_local_storage");
							if (currentCards == null) {	
								// For key "card_42" with value {"currentPunches":3}, parts[1] is
								// "42", so "42" is saved as {"currentPunches":3}; a key with no
								// underscore is skipped.
								Iterator<?> iter = localStorageJson.keys();
								while (iter.hasNext()) {
									String key = (String)iter.next();
								    // A value that fails to parse only skips that key, and the
								    // loop goes on.
								    try {
										String value = ParseUtils.getStringValueNotNull(localStorageJson, key);
									    if (value != null && value.startsWith("{")) {
									    	JSONObject temp = new JSONObject(value.toString());
									    	if (temp.has("currentPunches")) {
										    	String[] parts = key.split("_");
												if (parts.length > 1) {
													String cardId = parts[1];  
													if (!Utils.Strings.isBlankString(cardId)) {
														JSONObject cardObj = new JSONObject();
														cardObj.put("currentPunches", temp.optInt("currentPunches", 0));
														
														PreferencesWrapper.saveString(cardId,cardObj.toString(),true);
													}
												}
									    	}
									    } 
									} catch (JSONException e) {
										Utils.Log.e("LoyaltyMigrationPlugin", "Error parsing json" , e);
									}
								}
								// The marker is written even if some keys failed, so the migration
								// will not run again.
								PreferencesWrapper.saveString("loyaltycards_web_local_storage","",true);
							}
						}
					}
				}
			} catch (Exception e) {
				Utils.Log.e("MigrationManagerPlugin", "Error parsing json" , e);
			}
		}
		else {
			handled = false;
		}
		
		return handled;
	}
}
