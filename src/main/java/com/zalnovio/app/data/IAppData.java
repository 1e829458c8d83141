package com.zalnovio.app.data;

import com.zalnovio.app.pages.IController;
import com.zalnovio.app.fragments.nav.modules.IModule;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.map.IMapDisplay;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application's definition, as the backend's app service (AMS) gives it.
 */
public interface IAppData {

	/**
	 * Not part of the definition: setAppData leaves it as it is.
	 */
	void setAppId(String appId);

	String getAppId();

	/**
	 * Reads the app definition; the page types must be registered before.
	 */
	void setAppData(JSONObject appJson) throws JSONException;

	String getApplicationLabel();

	/** URL of the application icon */
	String getApplicationIcon();

	/** Link to the application, for sharing it */
	String getApplicationLink();

	String getAmsVersion();

	/**
	 * False when the definition does not say.
	 */
	boolean isRtl();

	IHeader getApplicationHeader();

	IBrand getApplicationBrand();

	/** Never null: an absent feature has a null value */
	IFeature getFeature(String name);

	/** One of the INavigationProvider NAVIGATION_* types */
	int getNavigationType();

	/**
	 * In AppDataImpl never null: an empty object when the definition has none.
	 */
	JSONObject getNavigationMeta();

	/**
	 * Only the pages whose type is registered, in the definition's order; indexes are into this
	 * list.
	 */
	List<IPageData> getPages();

	/** @return the index of the page in {@link #getPages()}, -1 if there is no such page */
	int getPageIndexWithPageId(String pageId);

	IMapDisplay getMapDisplayer();

	/** The controller of the page shown (the activity sets it when it opens a page) */
	IController getCurrentPageControllerInFocus();

	/**
	 * Null clears it.
	 */
	void setCurrentPageControllerInFocus(IController controller);
	/** @return the app data's module of that id, null if there is none */
	IModule getModuleByID(String moduleId);

	interface IHeader {

		/** 0 text, 1 image */
		int getType();

		String getContent();

		String getImageUrl();

		/** 0 the application header, 1 the page title */
		int getDisplay();
	}

	interface IBrand {

		String getEulaText();

		String getImageUrl();

		String getRedirectUrl();
	}

	interface IFeature {

		String getStringValue();
	}
}
