/*
 * Opens the system calendar's event editor, filled in from the JSON object sent with the
 * "addToCalendar" action. The title and description default to empty strings. Start and end times
 * are passed only when present, and the all-day flag defaults to false.
 */
package com.zalnovio.app.cplugins;

import android.content.Intent;
import android.provider.CalendarContract;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Events extends CordovaPlugin {

	private static final String ADD_2_CALENDAR = "addToCalendar";
	
	private static final String EVENT_TITLE = "title";
	private static final String EVENT_DESCRIPTION = "description";
	private static final String EVENT_LOCATION = "eventLocation";
	private static final String EVENT_START_TIME = "startTime";
	private static final String EVENT_END_TIME = "endTime";
	private static final String ALL_DAY_EVENT = "allDayEvent";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		if(action.equals(ADD_2_CALENDAR)) {
			// Throws JSONException if the first argument is missing or is not an object, before
			// any intent is built.
			JSONObject calData = args.getJSONObject(0);
			addToCalendar(calData);
			result = true;
		} 
		return result;
	}
	
	
	private void addToCalendar(JSONObject jsonObject) {
		// ACTION_EDIT together with the event MIME type asks the calendar app to show its event
		// editor.
		Intent intent = new Intent(Intent.ACTION_EDIT);    
		intent.setType("vnd.android.cursor.item/event");   
		intent.putExtra(CalendarContract.Events.TITLE, jsonObject.optString(EVENT_TITLE, ""));   
		intent.putExtra(CalendarContract.Events.DESCRIPTION, jsonObject.optString(EVENT_DESCRIPTION, ""));   
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, jsonObject.optString(EVENT_LOCATION));
		
		// -1 marks an absent time, so a field whose value is exactly -1 is treated as absent too.
		long eventStartTime = jsonObject.optLong(EVENT_START_TIME, -1);
		if(eventStartTime != -1) {
			// The value is multiplied by 1000 because the calendar extra takes milliseconds, so
			// the input is read as seconds; for example, 90 becomes 90000.
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, jsonObject.optLong(EVENT_START_TIME) * 1000);
		}
		
		long eventEndTime = jsonObject.optLong(EVENT_END_TIME, -1);
		if(eventEndTime != -1) {
			// The end time is scaled the same way as the start time.
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, jsonObject.optLong(EVENT_END_TIME) * 1000);
		}
		
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, jsonObject.optBoolean(ALL_DAY_EVENT, false));
		cordova.getActivity().startActivity(intent);
	}
}
