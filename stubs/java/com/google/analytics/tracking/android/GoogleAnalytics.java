// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves:
// the entry point that hands out one Tracker per tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final String packageName;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    private GoogleAnalytics(Context context) {
        this.packageName = context == null ? null : context.getPackageName();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** The tracker for this id, created on first use; the app id ("&aid") defaults to the package name. */
    public synchronized Tracker getTracker(String trackerId) {
        Tracker tracker = trackers.get(trackerId);
        if (tracker == null) {
            tracker = new Tracker(trackerId, GAServiceManager.getInstance());
            tracker.set("&aid", packageName);
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
