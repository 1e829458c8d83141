// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves:
// builds the hit parameter map for an event, as the project's GoogleAnalyticsManager sends it.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {

    private final Map<String, String> fields = new HashMap<String, String>();

    private MapBuilder() {
    }

    /** An event hit: "&t"="event", "&ec" category, "&ea" action, "&el" label, "&ev" value; null parts are left out. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    /** A copy of the fields, so the builder can be reused. */
    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }

    private void put(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }
}
