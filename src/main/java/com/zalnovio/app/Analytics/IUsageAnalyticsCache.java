package com.zalnovio.app.Analytics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Usage records waiting to be sent; the records being sent are kept aside until the upload ends.
 */
public interface IUsageAnalyticsCache {

	boolean addUsageToDB(JSONObject usage);

	JSONArray getAllUsages();

	void removeAllUsages();

	/** The upload succeeded: the records aside are dropped */
	void resetTempUsagesString();

	/** The upload failed: the records aside go back to the waiting ones */
	void addTempUsagesStringToMainUsagesArray();

	/** Keeps the records being sent aside */
	void setTempUsagesString(String jsonString);
}
