/*
 * Reads the FacebookAppId element from the app's XML settings resources into a lazily created
 * shared instance. loadSettings must run first; until then, getFacebookAppId returns null.
 */
package com.zalnovio.app;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class Settings {

    private static Settings sInstance = null;
    
    private String mFacebookAppId = null;

    private Settings() {
    }

    public static Settings getInstance() {
        if (sInstance == null) {
            sInstance = new Settings();
        }
        return sInstance;
    }

    public void loadSettings(Context context) {
        // The base file is read first, so a value in conduit_settings replaces one from
        // base_conduit_settings; if conduit_settings has no value, the base value stays.
        loadSettingsFromFile(context, "base_conduit_settings");
        loadSettingsFromFile(context, "conduit_settings");
    }

    private void loadSettingsFromFile(Context context, String fileName) {
        // Returns 0 when the resource doesn't exist, and that file is then skipped.
        int settingsFileId = context.getResources().getIdentifier(fileName, "xml", context.getPackageName());
        if (settingsFileId == 0) {
            return;
        }
        XmlResourceParser settingsXml = context.getResources().getXml(settingsFileId);
        try {
            int eventType = settingsXml.getEventType();


            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    String name = settingsXml.getName();
                    if (name.equals("FacebookAppId")) {
                        // Moves from the start tag to its content so getText returns the element's
                        // text. When the element appears more than once, the last one read wins.
                        settingsXml.next();
                        mFacebookAppId = settingsXml.getText();
                    }
                }
                eventType = settingsXml.next();
            }
        } catch (XmlPullParserException e) { // Nothing to do.
        } catch (IOException e) { // Nothing to do.
        }
        settingsXml.close();
    }

    /**
     * Stays null until a loaded file contains the element.
     */
    public String getFacebookAppId() {
        return mFacebookAppId;
    }
}
