/*
 * Decides, for each service name, which local ServiceExecutor class should handle it and which
 * server-supplied params it gets. The constructor parses the given JSON array into version lists
 * per key and builds a fixed local table of supported versions per key. For each key it then keeps
 * the highest version found in both, and getServiceOverride looks up that result.
 */
package com.zalnovio.app.core.services.override;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverrideServicesManager {
	/**
	 * Sentinel below any real version; a key whose two lists share no version greater than -1 gets
	 * no entry.
	 */
	private static final int NO_OVERRIDE_VERSION = -1;

	/**
	 * Filled once in the constructor; maps a service name to its executor class and params.
	 */
	private HashMap<String, Pair<Class<? extends ServiceExecutor>, JSONObject>> mOverrideServices = new HashMap<String, Pair<Class<? extends ServiceExecutor>, JSONObject>>();

	public OverrideServicesManager(JSONArray overrideServices) {
		HashMap<String, ArrayList<Pair<Integer, JSONObject>>> amsOverrideServices = parseAmsOverrideServices(overrideServices);
		HashMap<String, ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>>> clientOverrideServices = createClientOverrideServices();
		createFinalOverrideServices(amsOverrideServices,
				clientOverrideServices);
	}

	/**
	 * Returns null for a name with no chosen override.
	 */
	public Pair<Class<? extends ServiceExecutor>, JSONObject> getServiceOverride(
			String serviceName) {
		return mOverrideServices.get(serviceName);
	}

	private void createFinalOverrideServices(
			HashMap<String, ArrayList<Pair<Integer, JSONObject>>> amsOverrideServices,
			HashMap<String, ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>>> clientOverrideServices) {

		// Keys that appear in only one of the two tables are skipped.
		for (String key : amsOverrideServices.keySet()) {
			if (clientOverrideServices.containsKey(key)) {
				ArrayList<Pair<Integer, JSONObject>> amsVersionsList = amsOverrideServices
						.get(key);
				ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>> clientVersionsList = clientOverrideServices
						.get(key);

				int maxVer = NO_OVERRIDE_VERSION;
				Pair<Integer, JSONObject> maxAmsVersion = null;
				Pair<Integer, Class<? extends ServiceExecutor>> maxClientVer = null;
				for (Pair<Integer, JSONObject> amsVersion : amsVersionsList) {
					for (Pair<Integer, Class<? extends ServiceExecutor>> clientVersion : clientVersionsList) {
						// Picks the highest version present in both lists. For example, server
						// versions 1 and 2 against local 1 and 2 for CMS_TWITTER_USER_GET give 2,
						// while a server version 2 alone against Facebook's local 1 gives nothing.
						if ((amsVersion.first.equals(clientVersion.first))
								&& amsVersion.first > maxVer) {
							maxVer = amsVersion.first;
							maxAmsVersion = amsVersion;
							maxClientVer = clientVersion;
						}
					}
				}

				if (maxVer != NO_OVERRIDE_VERSION) {
					// The executor class comes from the local table, and the params come from the
					// server entry with the same version.
					mOverrideServices
							.put(key, new Pair<Class<? extends ServiceExecutor>, JSONObject>(
									maxClientVer.second, maxAmsVersion.second));
				}
			}
		}
	}

	private HashMap<String, ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>>> createClientOverrideServices() {
		HashMap<String, ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>>> clientOverrideServices = new HashMap<String, ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>>>();

		// Twitter service overrides
		ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>> twitterArrayList = new ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>>();
		// One list instance is shared by several keys and is only read afterwards.
		twitterArrayList.add(new Pair<Integer, Class<? extends ServiceExecutor>>(
				1, TwitterServiceExecutor.class));
		twitterArrayList.add(new Pair<Integer, Class<? extends ServiceExecutor>>(
				2, TwitterServiceExecutor.class));
		clientOverrideServices.put("CMS_TWITTER_USER_GET",
				twitterArrayList);
		clientOverrideServices.put("CMS_TWITTER_QUERY_GET",
				twitterArrayList);

		// Facebook service overrides
		ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>> facebookArrayList = new ArrayList<Pair<Integer, Class<? extends ServiceExecutor>>>();
		facebookArrayList.add(new Pair<Integer, Class<? extends ServiceExecutor>>(
				1, FacebookExecutor.class));
		clientOverrideServices.put("CMS_FACEBOOK_DATA_GET",
				facebookArrayList);
		clientOverrideServices.put("CMS_FACEBOOK_COMMENTS_GET",
				facebookArrayList);
		clientOverrideServices.put("CMS_FACEBOOK_LIKES_GET",
				facebookArrayList);

		return clientOverrideServices;
	}

	private HashMap<String, ArrayList<Pair<Integer, JSONObject>>> parseAmsOverrideServices(
			JSONArray overrideServices) {
		HashMap<String, ArrayList<Pair<Integer, JSONObject>>> amsOverrideServices = new HashMap<String, ArrayList<Pair<Integer, JSONObject>>>();
		// A null array yields an empty map, so no overrides are chosen.
		if (overrideServices != null) {
			int arrLen = overrideServices.length();
			for (int i = 0; i < arrLen; i++) {
				try {
					JSONObject overrideServiceObj;
					String key;
					overrideServiceObj = overrideServices.getJSONObject(i);
					// Each entry needs key, version and params, and entries with the same key
					// collect in one list.
					key = overrideServiceObj.getString("key");

					ArrayList<Pair<Integer, JSONObject>> list;
					if (amsOverrideServices.containsKey(key)) {
						list = amsOverrideServices.get(key);
					} else {
						list = new ArrayList<Pair<Integer, JSONObject>>();
					}
					list.add(new Pair<Integer, JSONObject>(
							overrideServiceObj.getInt("version"),
							overrideServiceObj.getJSONObject("params")));
					amsOverrideServices.put(key, list);

				} catch (JSONException e) {
					// The first malformed entry ends parsing; entries already read are kept and
					// all later ones are dropped.
					break;
				}
			}
		}
		return amsOverrideServices;
	}
}
