// Stand-in for the app's LinkedIn sign-in (OAuth) client, which can't be had: see SocialProvider.
package com.zalnovio.app.social;

import android.app.Activity;

public class LinkedInSocialProvider extends SocialProvider {

	public LinkedInSocialProvider(Activity activity) {
		super(activity, "LinkedIn");
	}
}
