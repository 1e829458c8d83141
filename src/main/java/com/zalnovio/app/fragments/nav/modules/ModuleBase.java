/*
 * Reads the id, label and meta fields shared by every module from its JSON, and passes the
 * module-specific meta part to the subclass through setModuleData.
 */
package com.zalnovio.app.fragments.nav.modules;

import org.json.JSONObject;

public abstract class ModuleBase implements  IModule{
    
    private static final String KEY_ID				= "id";
    private static final String KEY_LABEL			= "label";
    private static final String KEY_META			= "meta";

    private String mModuleId 	= null;
    private String mModuleLabel = null;
    
    /**
     * Calls setModuleData from the constructor, before subclass field initializers run, and only
     * when a meta key exists. A meta value that is not an object arrives as null.
     */
    public ModuleBase(JSONObject moduleData){
        if(moduleData != null) {
            if (moduleData.has(KEY_ID)) {
                mModuleId = moduleData.optString(KEY_ID, mModuleId);
            }
            if (moduleData.has(KEY_LABEL)) {
                mModuleLabel = moduleData.optString(KEY_LABEL, mModuleLabel);
            }
            if (moduleData.has(KEY_META)) {
                setModuleData(moduleData.optJSONObject(KEY_META));
            }
        }
    }

    @Override
    public String getModuleId() {
        return mModuleId;
    }
    
    @Override
    public String getModuleLabel() {
        return mModuleLabel;
    }
                                       
    protected abstract void setModuleData(JSONObject moduleDataJSON);

}
