package com.zalnovio.app.data;

import com.zalnovio.app.ParseUtils;

import org.json.JSONObject;

/**
 * What is shared about an item (or about the application): its link and the texts for each way of sharing.
 */
public class SocialInfo {

	private String mUrl;
	private String mTitle;
	private String mShortDesc;
	private String mEmailSubject;
	private String mEmailBody;
	private String mFbDesc;
	private String mTwitterTitle;

	public SocialInfo() {
	}

	/** Share info of a plain link */
	public SocialInfo(String url) {
		mUrl = url;
	}

	/**
	 * @return the share info of the JSON object, null for a null object
	 */
	public static SocialInfo build(JSONObject json) {
		if (json == null) {
			return null;
		}
		SocialInfo info = new SocialInfo();
		info.mUrl = ParseUtils.getStringValueNotNull(json, "url");
		info.mTitle = ParseUtils.getStringValueNotNull(json, "title");
		info.mShortDesc = ParseUtils.getStringValueNotNull(json, "shortDesc");
		info.mEmailSubject = ParseUtils.getStringValueNotNull(json, "emailSubject");
		info.mEmailBody = ParseUtils.getStringValueNotNull(json, "emailBody");
		info.mFbDesc = ParseUtils.getStringValueNotNull(json, "fbDesc");
		return info;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getShortDesc() {
		return mShortDesc;
	}

	public String getEmailSubject() {
		return mEmailSubject;
	}

	public String getEmailBody() {
		return mEmailBody;
	}

	public String getFbDesc() {
		return mFbDesc;
	}

	public void setShortDesc(String shortDesc) {
		mShortDesc = shortDesc;
	}

	public void setEmailBody(String emailBody) {
		mEmailBody = emailBody;
	}

	public void setFbDesc(String fbDesc) {
		mFbDesc = fbDesc;
	}

	public void setTwitterTitle(String twitterTitle) {
		mTwitterTitle = twitterTitle;
	}
}
