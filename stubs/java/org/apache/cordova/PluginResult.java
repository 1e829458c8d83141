// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// a status and an optional message sent back to a JS callback.
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

    /** The ordinal is the status number cordova.js receives (0 = NO_RESULT, 1 = OK, 2 = ERROR). */
    public enum Status {
        NO_RESULT,
        OK,
        ERROR
    }

    private final Status status;
    private final String encodedMessage;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this.status = status;
        this.encodedMessage = "null";
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.encodedMessage = message == null ? "null" : message.toString();
    }

    public Status getStatus() {
        return status;
    }

    /** The message as JSON text ("null" when there is none). */
    public String getMessage() {
        return encodedMessage;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
