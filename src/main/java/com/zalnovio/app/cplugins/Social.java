/*
 * Routes login, logout, login status and user info requests from JavaScript to a social provider
 * chosen by the providerId in the first argument, either Twitter or LinkedIn. Providers are
 * created on first use and cached per id, so later calls reuse the same instance. The provider
 * used last is kept in a field and receives the activity results forwarded to this plugin.
 */
package com.zalnovio.app.cplugins;

import android.content.Intent;

import com.zalnovio.app.social.CordovaProviderCbCtx;
import com.zalnovio.app.social.LinkedInSocialProvider;
import com.zalnovio.app.social.ProviderCallbackContext;
import com.zalnovio.app.social.SocialProvider;
import com.zalnovio.app.social.TwitterSocialProvider;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Social extends CordovaPlugin {
    
    private static final String PROVIDER_ID      = "providerId";
    private static final String TWITTER_PROVIDER_ID = "Twitter";
    private static final String LINKEDIN_PROVIDER_ID = "linkedin";
    private static final String ACTION_LOGIN = "login";
    private static final String ACTION_LOGOUT = "logout";
    private static final String ACTION_GET_LOGIN_STATUS = "getLoginStatus";
    private static final String ACTION_GET_USER_INFO = "getUserInfo";
    
    /**
     * Keyed by the exact providerId string; matching is case-sensitive, so ids must be spelled
     * "Twitter" and "linkedin".
     */
    private HashMap<String, SocialProvider> mProviders = new HashMap<String, SocialProvider>();
    private SocialProvider mProvider;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean handled = true;
        // providerId is read before the action is checked, so even an unknown action throws a
        // JSONException when providerId is missing.
        String providerId = args.getJSONObject(0).getString(PROVIDER_ID);
        
        mProvider = getSocialProvider(providerId);
        if(mProvider == null){
            // An unknown provider gets an error callback, and execute still returns true.
            callbackContext.error("No such provider");
        }
        else {
            // A new wrapper is built on every call, pairing this call's callback with this plugin;
            // the provider receives only the wrapper.
            ProviderCallbackContext providerCallbackContext = new CordovaProviderCbCtx(callbackContext, this);
            if(ACTION_LOGIN.equals(action)){
                mProvider.login(providerCallbackContext);
            } else if(ACTION_LOGOUT.equals(action)){
                mProvider.logout(providerCallbackContext);
            } else if(ACTION_GET_LOGIN_STATUS.equals(action)){
                mProvider.getLoginStatus(providerCallbackContext);
            } else if(ACTION_GET_USER_INFO.equals(action)){
                mProvider.getUserInfo(providerCallbackContext);
            } else {
                handled = false;
            }
        }
        
        return handled;
    }
    
    /**
     * "Twitter" creates a TwitterSocialProvider on its first use and caches it; "twitter" matches
     * nothing and returns null, which is not cached.
     */
    private SocialProvider getSocialProvider(String providerId) {
        SocialProvider provider = null;

        if (mProviders.containsKey(providerId)) {
            provider = mProviders.get(providerId);
        } else if (TWITTER_PROVIDER_ID.equals(providerId)) {
            provider = new TwitterSocialProvider(cordova.getActivity());
        } else if (LINKEDIN_PROVIDER_ID.equals(providerId)) {
            provider = new LinkedInSocialProvider(cordova.getActivity());
        }
        if (provider != null) {
            mProviders.put(providerId, provider);
        }

        return provider;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results go to whichever provider handled the latest execute call, whatever the request
		// code.
		mProvider.onActivityResult(requestCode, resultCode, intent);
	}

}
