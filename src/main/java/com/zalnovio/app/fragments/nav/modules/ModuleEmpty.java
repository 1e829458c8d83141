/*
 * Module that keeps only the id and label from its JSON and always shows the fixed
 * module_display_empty layout.
 */
package com.zalnovio.app.fragments.nav.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.app.R;

import org.json.JSONObject;

public class ModuleEmpty extends ModuleBase {

    public ModuleEmpty(JSONObject moduleData) {
        super(moduleData);
    }

    
    @Override
    public View getView(Context activityContext, ViewGroup container, boolean isRtl) {
        LayoutInflater layoutInflater = LayoutInflater.from(activityContext);
        return layoutInflater.inflate(R.layout.module_display_empty, container, false);
    }

    @Override
    protected void setModuleData(JSONObject moduleDataJSON) {
        //do nothing
    }
}
