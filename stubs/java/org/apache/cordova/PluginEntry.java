// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// one <feature> of config.xml: the service name JS calls and the plugin class behind it.
package org.apache.cordova;

public class PluginEntry {

    private final String service;
    private final String pluginClass;

    public PluginEntry(String service, String pluginClass) {
        this.service = service;
        this.pluginClass = pluginClass;
    }

    public String getService() {
        return service;
    }

    public String getPluginClass() {
        return pluginClass;
    }
}
