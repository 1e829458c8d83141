package com.zalnovio.app.Analytics;

import org.json.JSONObject;

/**
 * An analytics back-end. Implementations have a (private) constructor taking the application context.
 */
public interface IAnalyticsProvider {

	/**
	 * @return true if the provider took the record
	 */
	boolean processRecord(AnalyticsBuilderObject analyticsBuilderObject);

	/** Sends what the provider holds */
	void dispatch();

	/** The app data's analytics settings */
	void setData(JSONObject data);
}
