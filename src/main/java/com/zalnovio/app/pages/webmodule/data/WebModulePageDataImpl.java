/*
 * Builds a web-module page from JSON: the base page parser calls buildContentData with the content
 * object, which becomes a WebModuleContentImpl holding the type, the link and the external-browser
 * flag. Content whose link is blank reports itself as missing data.
 */
package com.zalnovio.app.pages.webmodule.data;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.pages.data.PageContentImpl;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.webmodule.data.IWebModulePageData.IWebModuleContent;

import org.json.JSONObject;

public class WebModulePageDataImpl extends PageDataImpl<IWebModuleContent> implements IWebModulePageData {

	public WebModulePageDataImpl(JSONObject obj) {
		super(obj);
	}

	@Override
	protected IWebModuleContent buildContentData(JSONObject contentDataObject) {
		// A null content object yields null content, not an empty content object.
		IWebModuleContent content = null;
		if (contentDataObject != null) {
			content = new WebModuleContentImpl(contentDataObject);
		}
		return content;
	}

	public static class WebModuleContentImpl extends PageContentImpl implements IWebModuleContent {

		private static final String KEY_TYPE = "type";
		private static final String KEY_LINK = "link";
		private static final String KEY_OPEN_IN_EXTERNAL_BROWSER = "openInExternalBrowser";

		private String mType;
		private String mLink;
		private boolean mOpenInExternalBrowser;

		public WebModuleContentImpl(JSONObject obj) {
			super(obj);
			mType = ParseUtils.getStringValueNotNull(obj, KEY_TYPE);
			mLink = ParseUtils.getStringValueNotNull(obj, KEY_LINK);
			// Defaults to false when the key is absent or its value cannot be read as a boolean.
			mOpenInExternalBrowser = obj.optBoolean(KEY_OPEN_IN_EXTERNAL_BROWSER, false);
		}

		@Override
		public String getType() {
			return mType;
		}

		@Override
		public String getLink() {
			return mLink;
		}

		@Override
		public boolean getOpenInExternalBrowser() {
			return mOpenInExternalBrowser;
		}

		@Override
		public boolean isMissingData() {
			// Only the link decides this; a blank type still counts as complete.
			return Strings.isBlankString(mLink);
		}
	}
}
