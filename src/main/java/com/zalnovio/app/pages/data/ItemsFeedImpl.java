package com.zalnovio.app.pages.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feed the backend's service answers with an "items" array, asked for with the feed's params.url.
 * @param <I> The feed item object type
 */
public abstract class ItemsFeedImpl<I> extends PageFeedImpl<Object, I> {

	private static final String PARAM_URL = "url";

	private final String mServiceName;
	private String mUrl;

	protected ItemsFeedImpl(JSONObject feedJson, String serviceName) {
		super(feedJson);
		mServiceName = serviceName;
		JSONObject params = feedJson.optJSONObject("params");
		if (params != null) {
			mUrl = ParseUtils.getStringValueNotNull(params, PARAM_URL);
		}
	}

	/** The feed item of one of the answer's items */
	protected abstract I buildItem(JSONObject itemJson);

	@Override
	protected String getServiceMapKey() {
		return mServiceName;
	}

	@Override
	protected void getParams(JSONObject params) throws JSONException {
		params.put(PARAM_URL, mUrl);
	}

	@Override
	public IResponseHandler<Object, I> getResponseHandler() {
		return new IResponseHandler<Object, I>() {
			@Override
			protected Pair<Object, List<I>> parseResult(JSONObject result, Object oldHeader) {
				List<I> items = null;
				JSONArray itemsJson = result.optJSONArray("items");
				if (itemsJson != null) {
					items = new ArrayList<I>();
					for (int i = 0; i < itemsJson.length(); i++) {
						items.add(buildItem(itemsJson.optJSONObject(i)));
					}
				}
				return new Pair<Object, List<I>>(oldHeader, items);
			}
		};
	}
}
