package com.zalnovio.app.fragments.nav.modules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A module of the app data (shown beside a navigation); its type's class is registered in the settings xml.
 */
public interface IModule {

	String getModuleId();

	String getModuleLabel();

	View getView(Context context, ViewGroup container, boolean isRtl);
}
