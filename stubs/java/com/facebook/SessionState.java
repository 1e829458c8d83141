// Stand-in for the Facebook Android SDK 3.x (com.facebook.SessionState), a sign-in service that cannot be had here.
package com.facebook;

/** The states of a Facebook session. */
public enum SessionState {
	OPENED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
