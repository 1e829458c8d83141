// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// the <preference name value/> entries of config.xml, handed to the web view.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

public class CordovaPreferences {

    private final Map<String, String> values = new HashMap<String, String>();

    public void set(String name, String value) {
        values.put(name, value);
    }
}
