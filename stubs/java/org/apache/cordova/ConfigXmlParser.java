// Stand-in for cordova-android 3.x (org.apache.cordova), which no registry serves:
// reads the app's res/xml/config.xml (features, access origins, preferences, start page).
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConfigXmlParser {

    private static final String TAG = "ConfigXmlParser";
    private static final String ASSET_WWW = "file:///android_asset/www/";

    private final List<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();
    private final Whitelist internalWhitelist = new Whitelist();
    private final Whitelist externalWhitelist = new Whitelist();
    private final CordovaPreferences preferences = new CordovaPreferences();
    private String launchUrl = ASSET_WWW + "index.html";

    /** Reads res/xml/config.xml of the activity's package; logs an error and keeps the defaults if it is missing. */
    public void parse(Activity activity) {
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            parse(xml);
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }

    private void parse(XmlPullParser xml) throws XmlPullParserException, IOException {
        String featureName = null;
        String featureClass = null;
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = xml.getName();
                if (tag.equals("feature")) {
                    featureName = xml.getAttributeValue(null, "name");
                    featureClass = null;
                } else if (tag.equals("param") && featureName != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    featureClass = xml.getAttributeValue(null, "value");
                } else if (tag.equals("access") && xml.getAttributeValue(null, "origin") != null) {
                    boolean subdomains = "true".equalsIgnoreCase(xml.getAttributeValue(null, "subdomains"));
                    if ("yes".equalsIgnoreCase(xml.getAttributeValue(null, "launch-external"))) {
                        externalWhitelist.addWhiteListEntry(xml.getAttributeValue(null, "origin"), subdomains);
                    } else {
                        internalWhitelist.addWhiteListEntry(xml.getAttributeValue(null, "origin"), subdomains);
                    }
                } else if (tag.equals("preference")) {
                    String name = xml.getAttributeValue(null, "name");
                    String value = xml.getAttributeValue(null, "value");
                    if (name != null && value != null) {
                        preferences.set(name, value);
                    }
                } else if (tag.equals("content")) {
                    String src = xml.getAttributeValue(null, "src");
                    if (src != null) {
                        launchUrl = src.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*") ? src : ASSET_WWW + src;
                    }
                }
            } else if (event == XmlPullParser.END_TAG && xml.getName().equals("feature")) {
                if (featureName != null && featureClass != null) {
                    pluginEntries.add(new PluginEntry(featureName, featureClass));
                }
                featureName = null;
                featureClass = null;
            }
        }
    }

    public List<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public Whitelist getInternalWhitelist() {
        return internalWhitelist;
    }

    public Whitelist getExternalWhitelist() {
        return externalWhitelist;
    }

    public CordovaPreferences getPreferences() {
        return preferences;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }
}
