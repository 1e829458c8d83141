// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// the <preference name value/> entries of config.xml; names are case-insensitive.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {

    private final Map<String, String> values = new HashMap<String, String>();

    public void set(String name, String value) {
        values.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public String getString(String name, String defaultValue) {
        String value = values.get(name.toLowerCase(Locale.ENGLISH));
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
