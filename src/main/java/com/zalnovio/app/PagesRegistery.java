/*
 * Builds a type-keyed registry of page and module classes from XML resources, then uses reflection
 * to turn JSON into page data, page data into controllers, and JSON into module data.
 * registerPages must run first on the shared instance, because createPageData, getPageController
 * and createModuleData read only the two maps it fills. Page types missing from the map fall back
 * to built-in data classes and to WebPageController. Unknown module types give null.
 */
package com.zalnovio.app;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalnovio.app.fragments.nav.modules.IModule;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.WebPageController;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.webmodule.WebModuleController;
import com.zalnovio.app.pages.webmodule.data.IWebModulePageData;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PagesRegistery {

    private static final String PAGE_TYPE_KEY = "type";
    /**
     * This page type needs no XML entry: its data class is WebModulePageDataImpl, and it may get a
     * WebModuleController.
     */
    private static final String MENU_TYPE = "8901e95e-4dc9-411f-835a-0f18a7872122";

    /**
     * Created lazily on first call, so every caller shares the maps that registerPages filled.
     */
    private static PagesRegistery sInstance = null;

    /**
     * Maps a page type to its controller and data class names and orientation values, filled by
     * registerPagesByPackage.
     */
    private HashMap<String, PageEntry> mPages = new HashMap<String, PageEntry>();
    private HashMap<String, ModuleEntry> mModules = new HashMap<String, ModuleEntry>();

    public static PagesRegistery getInstance() {
        if (sInstance == null) {
            sInstance = new PagesRegistery();
        }
        return sInstance;
    }

    /**
     * base_conduit_settings is read before conduit_settings, so when a type appears in both files,
     * the second file's entry replaces the first.
     */
    public void registerPages(Context context) {
        registerPagesByPackage(context, "base_conduit_settings");
        registerPagesByPackage(context, "conduit_settings");
    }

    private void registerPagesByPackage(Context context, String fileName) {
        // getIdentifier returns 0 when no XML resource has this name, so a missing file is skipped
        // rather than causing a failure.
        int settingsFileId = context.getResources().getIdentifier(fileName, "xml", context.getPackageName());
        if (settingsFileId == 0) {
            return;
        }
        XmlResourceParser settingsXml = context.getResources().getXml(settingsFileId);
        try {
            int eventType = settingsXml.getEventType();

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    String tagName = settingsXml.getName();
                    if (tagName.equals("page")) {
                        String type = settingsXml.getAttributeValue(null, "type");
                        String controllerClassName = settingsXml.getAttributeValue(null, "controller-class");
                        String dataClassName = settingsXml.getAttributeValue(null, "data-class");
                        // Both orientations default to 0, which createPageData reads as "not set"
                        // and does not copy into the page JSON.
                        int orientationHandset = settingsXml.getAttributeIntValue(null, "orientation-handset", 0);
                        int orientationTablet = settingsXml.getAttributeIntValue(null, "orientation-tablet", 0);
                        mPages.put(type, new PageEntry(controllerClassName, dataClassName, orientationHandset,orientationTablet));
                    } else if (tagName.equals("module")) {
                    	String type = settingsXml.getAttributeValue(null, "type");
                        String dataClassName = settingsXml.getAttributeValue(null, "data-class");
                        mModules.put(type, new ModuleEntry(dataClassName));
                    }
                }
                // The loop ends at END_DOCUMENT or at the first parse error; the catch keeps the
                // entries read before the error.
                eventType = settingsXml.next();
            }
        } catch (XmlPullParserException e) { // Nothing to do with that.
        } catch (IOException e) { // Nothing to do with that.
        }
        settingsXml.close();
    }

    /**
     * Chooses the data class from the JSON "type", which is empty when absent, and builds it
     * through a constructor that takes a JSONObject. Returns null when the class can't be loaded
     * or built.
     */
    public IPageData createPageData(JSONObject pageDataJson) {
        String type = ParseUtils.getStringValueNotNull(pageDataJson, PAGE_TYPE_KEY);
        Class<?> pageDataClass = null;
        if (mPages.containsKey(type)) {
            try {
                pageDataClass = Class.forName(mPages.get(type).mDataClassName);
                // For a registered type with any orientation set, the JSON is edited in place at
                // meta.layout.meta, creating each missing level, so the data constructor sees the
                // values. Example: handset 1 and tablet 0 add only "orientation-handset": 1 there.
                if (mPages.get(type).mOrientationHandset!=0||mPages.get(type).mOrientationTablet!=0){

                    JSONObject metaJson = pageDataJson.optJSONObject("meta");
                    if (metaJson==null){
                        metaJson=new JSONObject();
                        pageDataJson.putOpt("meta", metaJson);
                    }
                    JSONObject layoutJson = metaJson.optJSONObject("layout");
                    if (layoutJson==null){
                        layoutJson=new JSONObject();
                        metaJson.putOpt("layout", layoutJson);
                    }
                    // metaJson now points to the inner meta object inside layout, not the
                    // top-level one.
                    metaJson = layoutJson.optJSONObject("meta");
                    if (metaJson==null){
                        metaJson=new JSONObject();
                        layoutJson.putOpt("meta", metaJson);
                    }

                    if (mPages.get(type).mOrientationHandset!=0)
                        metaJson.putOpt("orientation-handset", mPages.get(type).mOrientationHandset);
                    if (mPages.get(type).mOrientationTablet!=0)
                        metaJson.putOpt("orientation-tablet", mPages.get(type).mOrientationTablet);
                }
            } catch (Exception e) {
            }
        } else if (MENU_TYPE.equals(type)) {
            try {
                pageDataClass = Class.forName("com.zalnovio.app.pages.webmodule.data.WebModulePageDataImpl");
            } catch (Exception e) {
            }
        } else {
            // Every other unregistered type, including an empty one, is treated as a web template.
            try {
                pageDataClass = Class.forName("com.zalnovio.app.pages.data.WebTemplateDataImpl");
            } catch (Exception e) {
            }
        }
        if (pageDataClass != null) {
            try {
                // Each data class needs a public constructor taking a JSONObject; if it has none,
                // the exception is logged and null is returned.
                Constructor<?> ctor = pageDataClass.getConstructor(JSONObject.class);
                return (IPageData) ctor.newInstance(pageDataJson);
            } catch (Exception e) {
                Utils.Log.e(getClass().getName(), e.getMessage());
            }
        }
        return null;
    }

    /**
     * A registered type gets its controller through a public constructor taking IPageData. When
     * that fails, or an unregistered type isn't a menulink menu, a WebPageController is returned,
     * so the result is never null.
     */
    public BasePageController getPageController(IPageData pageData) {
        BasePageController controller = null;
        String type = pageData.getType();
        if (mPages.containsKey(type)) {
            try {
                @SuppressWarnings("unchecked")
                Class<BasePageController> controllerClass = (Class<BasePageController>) Class
                        .forName(mPages.get(type).mControllerClassName);
                Constructor<BasePageController> ctor = controllerClass.getConstructor(IPageData.class);
                controller = ctor.newInstance(pageData);
            } catch (Exception e) {
                Utils.Log.e("PagesRegistry", "Error while creating controller: " + type, e);
            }
        } else if (MENU_TYPE.equals(type)) {
            // Menu page data is cast to IWebModulePageData; a WebModuleController is returned only
            // when the first content item has type menulink.
            IWebModulePageData menuPageData = (IWebModulePageData) pageData;
            if (menuPageData.getContent(0) != null
                    && "menulink".equals(menuPageData.getContent(0).getType())) {
                return new WebModuleController(pageData);
            }
        }
        if (controller == null) {
        	controller = new WebPageController(pageData);
        }
        return controller;
    }

    /**
     * Registry value for one page type; an orientation of 0 means the XML didn't give one.
     */
    private static class PageEntry {
        private String mControllerClassName;
        private String mDataClassName;
        private int mOrientationHandset;
        private int mOrientationTablet;

        private PageEntry(String controllerClassName, String dataClassName,int orientationHandset,int orientationTablet) {
            mControllerClassName = controllerClassName;
            mDataClassName = dataClassName;
            mOrientationHandset = orientationHandset;
            mOrientationTablet = orientationTablet;
        }

    }

    /**
     * Modules have no fallback, unlike pages: an unregistered type or any reflection failure gives
     * null.
     */
    public IModule createModuleData(JSONObject moduleDataJson) {
        String type = ParseUtils.getStringValueNotNull(moduleDataJson, PAGE_TYPE_KEY);
        Class<?> moduleDataClass;
        if (mModules.containsKey(type)) {
            try {
                moduleDataClass = Class.forName(mModules.get(type).mDataClassName);
                Constructor<?> ctor = moduleDataClass.getConstructor(JSONObject.class);
                return (IModule) ctor.newInstance(moduleDataJson);
            } catch (Exception e) {
            }
        }
        return null;
    }

    private class ModuleEntry {
        private String mDataClassName;
        private ModuleEntry(String dataClassName) {
            mDataClassName = dataClassName;
        }
    }
}
