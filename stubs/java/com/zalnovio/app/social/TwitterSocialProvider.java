// Stand-in for the app's Twitter sign-in (OAuth) client, which can't be had: see SocialProvider.
package com.zalnovio.app.social;

import android.app.Activity;

public class TwitterSocialProvider extends SocialProvider {

	public TwitterSocialProvider(Activity activity) {
		super(activity, "Twitter");
	}
}
