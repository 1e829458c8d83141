// Stand-in for the Facebook Android SDK 3.x (com.facebook.Settings), a sign-in service that cannot be had here.
package com.facebook;

/** The SDK's settings: the Facebook app id. */
public final class Settings {

	private static String sApplicationId;

	public static void setApplicationId(String applicationId) {
		sApplicationId = applicationId;
	}
}
