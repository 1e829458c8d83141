/*
 * Turns a map page's JSON into page data whose content holds one location. buildContentData is the
 * content hook overridden from PageDataImpl; it wraps non-null JSON in MapContentImpl.
 * MapContentImpl reads coordinates from the "location" object, address text from the "address"
 * object and the title from "header". isMissingData reports a location whose latitude and
 * longitude are both zero.
 */
package com.zalnovio.app.pages.map.data;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.data.PageContentImpl;
import com.zalnovio.app.pages.data.PageDataImpl;

import org.json.JSONObject;

public class MapDataImpl extends PageDataImpl<IMapPageData.IMapContent> implements IMapPageData
{
	private static final String TAG = "MapDataImpl";
	

	public MapDataImpl(JSONObject json)
	{
		super(json);
	}

	@Override
	protected IMapContent buildContentData(JSONObject json)
	{
		MapContentImpl content = null;
		
		// Null JSON gives null content instead of an empty content object.
		if (json != null)
		{
			content = new MapContentImpl(json);
		}
		
		return content;
	}
	
	private static class MapContentImpl extends PageContentImpl implements IMapContent
	{
		public static final String KEY_ADDRESS = "address";

		public static final String KEY_LATITUDE = "lat";
		public static final String KEY_LONGITUDE = "lng";

		public static final String KEY_TEXT = "text";
		public static final String KEY_LOCATION = "location";
		public static final String KEY_HEADER = "header";
		
		private double mLongitude;
		private double mLatitude;
		private String mAddress;

		public MapContentImpl(JSONObject json) {
			super(json);
			
			Utils.Log.i(TAG, "Init Resource");
			
			JSONObject tmpJsonObj;

			// Without a "location" object both coordinates keep their default of 0.0, which
			// isMissingData then reports as missing.
			tmpJsonObj = json.optJSONObject(KEY_LOCATION);
			if (tmpJsonObj != null)
			{
				// optDouble falls back to 0 when the key is absent or not numeric.
				mLongitude = tmpJsonObj.optDouble(KEY_LONGITUDE, 0);
				mLatitude = tmpJsonObj.optDouble(KEY_LATITUDE, 0);
			}

			// Without an "address" object mAddress stays null.
			tmpJsonObj = json.optJSONObject(KEY_ADDRESS);
			if (tmpJsonObj != null)
			{
				mAddress = ParseUtils.getStringValueNotNull(tmpJsonObj, KEY_TEXT);
			}
			
			// mTitle is a field inherited from PageContentImpl, filled here from the "header" key.
			mTitle = ParseUtils.getStringValueNotNull(json, KEY_HEADER);
			
		}
		
		
		@Override
		public double getLongitude()
		{
			return mLongitude;
		}

		@Override
		public double getLatitude()
		{
			return mLatitude;
		}

		@Override
		public String getAddress()
		{
			return mAddress;
		}
		
		@Override
		public boolean isMissingData()
		{
			boolean missingData = false;
			
			// Only both values being exactly zero count as missing; latitude 0 with longitude 12.5
			// is treated as a real location.
			if (0 == mLatitude && 0 == mLongitude)
			{
				missingData = true;
			}
			return missingData;
		}
	}
}
