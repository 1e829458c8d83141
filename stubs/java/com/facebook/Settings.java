// Stand-in for the Facebook Android SDK 3.x (com.facebook.Settings), a sign-in service that cannot be had here.
package com.facebook;

/** The SDK's settings: the Facebook app id, which no sign-in here needs. */
public final class Settings {

	public static void setApplicationId(String applicationId) {
	}
}
