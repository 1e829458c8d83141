// Stand-in for the Facebook Android SDK 3.x (com.facebook.Session), a sign-in service that cannot be had here.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook session. Signing in is not available: a session opened through {@link #openActiveSession} ends as
 * {@link SessionState#CLOSED_LOGIN_FAILED}, so no session is ever open.
 */
public class Session {

	private static Session sActive;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}
	}

	public static Session getActiveSession() {
		return sActive;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		Session session = new Session();
		sActive = session;
		callback.call(session, SessionState.CLOSED_LOGIN_FAILED, new Exception("Facebook sign-in is not available"));
		return session;
	}

	public boolean isOpened() {
		return false;
	}

	/** No permission is granted without a sign-in */
	public List<String> getPermissions() {
		return new ArrayList<String>();
	}

	/** Publish permissions need the sign-in dialog: none are granted. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
	}

	public String getAccessToken() {
		return null;
	}
}
