/*
 * Builds call-us page data whose content objects each carry one phone number. The buildContentData
 * override wraps each non-null content JSON object in CallUsContentImpl. That class reads the
 * "phone" key and reports missing data when the number is blank.
 */
package com.zalnovio.app.pages.callus.data;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.pages.callus.data.ICallUsPageData.ICallUsContentData;
import com.zalnovio.app.pages.data.PageContentImpl;
import com.zalnovio.app.pages.data.PageDataImpl;

import org.json.JSONObject;

public class CallUsPageDataImpl extends PageDataImpl<ICallUsContentData> implements ICallUsPageData{

	public CallUsPageDataImpl(JSONObject obj) {
		super(obj);
	}

	@Override
	protected ICallUsContentData buildContentData(JSONObject contentDataObject) {
		// A null JSON object yields null content rather than an empty content object.
		ICallUsContentData content = null;
		if(contentDataObject != null){
			content = new CallUsContentImpl(contentDataObject);
		}
		return content;
	}
	
	public static class CallUsContentImpl extends PageContentImpl implements ICallUsContentData{

		private static final String KEY_PHONE = "phone";

		private String mPhone; 
		public CallUsContentImpl(JSONObject obj) {
			super(obj);
			if(obj != null){
				mPhone = ParseUtils.getStringValueNotNull(obj, KEY_PHONE);
			}
		}
		
		@Override
		public String getPhone() {
			return mPhone;
		}
		
		@Override
		public boolean isMissingData()
		{
			// The entry counts as missing data exactly when the phone number is blank.
			if (!Strings.isBlankString(mPhone))
			{
				return false;
			}
			return true;
		}
		
	}

}
