// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves:
// a tracker keeps fields set on it, merges them into every hit and queues the hit in GAServiceManager.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();
    private final GAServiceManager serviceManager;

    Tracker(String trackingId, GAServiceManager serviceManager) {
        this.serviceManager = serviceManager;
        fields.put("&tid", trackingId);
    }

    /** Sets a field sent with every later hit; a null value removes it. */
    public void set(String key, String value) {
        synchronized (fields) {
            if (value == null) {
                fields.remove(key);
            } else {
                fields.put(key, value);
            }
        }
    }

    /** Queues the hit, with the tracker's fields under it (the hit's own values win). */
    public void send(Map<String, String> hit) {
        if (hit == null) {
            return;
        }
        Map<String, String> merged;
        synchronized (fields) {
            merged = new HashMap<String, String>(fields);
        }
        merged.putAll(hit);
        serviceManager.queueHit(merged);
    }
}
