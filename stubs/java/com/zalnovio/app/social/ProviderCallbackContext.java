// Stand-in for the app's Twitter/LinkedIn sign-in (OAuth) clients, which can't be had:
// where a social provider sends its answer.
package com.zalnovio.app.social;

import org.json.JSONObject;

public interface ProviderCallbackContext {

	void success(JSONObject result);

	void error(String message);
}
