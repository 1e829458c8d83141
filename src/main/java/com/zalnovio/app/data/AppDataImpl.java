/*
 * Holds the parsed app definition. setAppData reads the JSON: string fields through ParseUtils,
 * and the header, brand, features and navigation as objects that fall back to empty ones when
 * absent. Pages and modules are built through PagesRegistery, and entries it returns null for are
 * skipped. The getters return the stored values, and the page and module lookups scan linearly by
 * id. The focused page controller is separate state, set from outside.
 */
package com.zalnovio.app.data;

import android.content.Context;

import com.zalnovio.app.PagesRegistery;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.IController;
import com.zalnovio.app.fragments.nav.modules.IModule;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.map.IMapDisplay;
import com.zalnovio.app.pages.map.WebMapDisplay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataImpl implements IAppData {

	private static final String KEY_LABEL = "label";
	private static final String KEY_ICON = "icon";
	private static final String KEY_LINK = "link";
	private static final String KEY_VERSION = "version";
	private static final String KEY_RTL = "rtl";
	private static final String KEY_HEADER = "header";
	private static final String KEY_BRAND = "brand";
	private static final String KEY_FEATURES = "features";
	private static final String KEY_NAVIGATION = "navigation";
	private static final String KEY_TYPE = "type";
	private static final String KEY_META = "meta";
	private static final String KEY_PAGES = "pages";
	private static final String KEY_MODULES = "modules";

	private String mAppId;
	private String mLabel;
	private String mIcon;
	private String mLink;
	private String mAmsVersion;
	private boolean mRtl;
	/**
	 * Built from empty objects, so the header, brand, feature lookups and navigation meta work
	 * before setAppData runs.
	 */
	private IHeader mHeader = new Header(new JSONObject());
	private IBrand mBrand = new Brand(new JSONObject());
	private JSONObject mFeatures = new JSONObject();
	/**
	 * Starts at 0, which is NAVIGATION_TABS.
	 */
	private int mNavigationType;
	private JSONObject mNavigationMeta = new JSONObject();
	private List<IPageData> mPages = new ArrayList<IPageData>();
	private IController mCurrentPageController;
	private List<IModule> mModules = new ArrayList<IModule>();

	private AppDataImpl(Context context) {
	}

	@Override
	public void setAppId(String appId) {
		mAppId = appId;
	}

	@Override
	public String getAppId() {
		return mAppId;
	}

	@Override
	public void setAppData(JSONObject appJson) throws JSONException {
		mLabel = ParseUtils.getStringValueNotNull(appJson, KEY_LABEL);
		mIcon = ParseUtils.getStringValueNotNull(appJson, KEY_ICON);
		mLink = ParseUtils.getStringValueNotNull(appJson, KEY_LINK);
		mAmsVersion = ParseUtils.getStringValueNotNull(appJson, KEY_VERSION);
		mRtl = appJson.optBoolean(KEY_RTL, false);
		mHeader = new Header(optObject(appJson, KEY_HEADER));
		mBrand = new Brand(optObject(appJson, KEY_BRAND));
		mFeatures = optObject(appJson, KEY_FEATURES);
		JSONObject navigation = optObject(appJson, KEY_NAVIGATION);
		// A missing navigation object gives tabs and an empty meta.
		mNavigationType = navigation.optInt(KEY_TYPE, INavigationProvider.NAVIGATION_TABS);
		mNavigationMeta = optObject(navigation, KEY_META);

		List<IPageData> pages = new ArrayList<IPageData>();
		// Throws JSONException when "pages" is absent or not an array. By then the label through
		// the navigation fields have already been replaced, while mPages and mModules keep their
		// previous lists.
		JSONArray pagesJson = appJson.getJSONArray(KEY_PAGES);
		for (int i = 0; i < pagesJson.length(); i++) {
			// A null result, for example a page type that is not registered, drops the page.
			// getPages indices can then differ from the positions in the JSON: with entries [A,
			// unknown, B], B gets index 1.
			IPageData page = PagesRegistery.getInstance().createPageData(pagesJson.getJSONObject(i));
			if (page != null) {
				pages.add(page);
			}
		}
		// Built locally and swapped in at the end, so a failure partway through leaves the
		// previous list in place.
		mPages = pages;

		List<IModule> modules = new ArrayList<IModule>();
		// Modules are optional: when "modules" is absent or not an array, the list is empty.
		JSONArray modulesJson = appJson.optJSONArray(KEY_MODULES);
		for (int i = 0; modulesJson != null && i < modulesJson.length(); i++) {
			IModule module = PagesRegistery.getInstance().createModuleData(modulesJson.getJSONObject(i));
			if (module != null) {
				modules.add(module);
			}
		}
		mModules = modules;
	}

	/**
	 * Also falls back when the key holds a non-object value, since optJSONObject gives null then.
	 */
	private static JSONObject optObject(JSONObject json, String key) {
		JSONObject value = json.optJSONObject(key);
		return value != null ? value : new JSONObject();
	}

	@Override
	public String getApplicationLabel() {
		return mLabel;
	}

	@Override
	public String getApplicationIcon() {
		return mIcon;
	}

	@Override
	public String getApplicationLink() {
		return mLink;
	}

	@Override
	public String getAmsVersion() {
		return mAmsVersion;
	}

	@Override
	public boolean isRtl() {
		return mRtl;
	}

	@Override
	public IHeader getApplicationHeader() {
		return mHeader;
	}

	@Override
	public IBrand getApplicationBrand() {
		return mBrand;
	}

	@Override
	public IFeature getFeature(String name) {
		// A missing key or a JSON null gives a null value. Other values are converted to text: 3
		// gives "3" and true gives "true". The value is captured now, so a later setAppData leaves
		// the returned feature unchanged.
		final String value = mFeatures.isNull(name) ? null : mFeatures.optString(name);
		return new IFeature() {
			@Override
			public String getStringValue() {
				return value;
			}
		};
	}

	@Override
	public int getNavigationType() {
		return mNavigationType;
	}

	@Override
	public JSONObject getNavigationMeta() {
		return mNavigationMeta;
	}

	@Override
	public List<IPageData> getPages() {
		return mPages;
	}

	@Override
	public int getPageIndexWithPageId(String pageId) {
		for (int i = 0; i < mPages.size(); i++) {
			// The first page with the id wins when ids repeat.
			if (mPages.get(i).getId().equals(pageId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public IMapDisplay getMapDisplayer() {
		// A new display is returned on each call.
		return new WebMapDisplay();
	}

	@Override
	public IModule getModuleByID(String moduleId) {
		for (IModule module : mModules) {
			// Modules without an id never match, and a null moduleId matches nothing. The first
			// match wins.
			if (module.getModuleId() != null && module.getModuleId().equals(moduleId)) {
				return module;
			}
		}
		return null;
	}

	@Override
	public IController getCurrentPageControllerInFocus() {
		return mCurrentPageController;
	}

	@Override
	public void setCurrentPageControllerInFocus(IController controller) {
		mCurrentPageController = controller;
	}

	private static class Header implements IHeader {

		private final int mType;
		private final String mContent;
		private final String mImageUrl;
		private final JSONObject mJson;

		private Header(JSONObject json) {
			mJson = json;
			// A missing type gives 0, the text header.
			mType = json.optInt(KEY_TYPE, 0);
			mContent = ParseUtils.getStringValueNotNull(json, "content");
			mImageUrl = ParseUtils.getStringValueNotNull(json, "imageUrl");
		}

		@Override
		public int getType() {
			return mType;
		}

		@Override
		public String getContent() {
			return mContent;
		}

		@Override
		public String getImageUrl() {
			return mImageUrl;
		}

		/**
		 * Decided on each call rather than in the constructor, so a header without "display"
		 * follows whichever navigation style exists at that moment. NavigationProviderImpl gives 0
		 * before its navigation is created.
		 */
		@Override
		public int getDisplay() {
			// without a choice of the owner's, the navigation's own header display
			return mJson.has("display") ? mJson.optInt("display")
					: Injector.getInstance().inject(INavigationProvider.class).getDefaultHeaderDisplayType();
		}
	}

	private static class Brand implements IBrand {

		private final String mEulaText;
		private final String mImageUrl;
		private final String mRedirectUrl;

		private Brand(JSONObject json) {
			mEulaText = ParseUtils.getStringValueNotNull(json, "eulaText");
			mImageUrl = ParseUtils.getStringValueNotNull(json, "imageUrl");
			mRedirectUrl = ParseUtils.getStringValueNotNull(json, "redirectUrl");
		}

		@Override
		public String getEulaText() {
			return mEulaText;
		}

		@Override
		public String getImageUrl() {
			return mImageUrl;
		}

		@Override
		public String getRedirectUrl() {
			return mRedirectUrl;
		}
	}
}
