// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// the <access origin/> entries of config.xml, handed to the web view.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

public class Whitelist {

    private final List<String> origins = new ArrayList<String>();

    public void addWhiteListEntry(String origin, boolean subdomains) {
        origins.add(origin);
    }
}
