// Stand-in for the Facebook Android SDK 3.x (com.facebook.Session), a sign-in service that cannot be had here.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook session. Signing in is not available: a session opened through {@link #openActiveSession} ends as
 * {@link SessionState#CLOSED_LOGIN_FAILED}. A session is open only when its owner opens it with {@link #open}.
 */
public class Session {

	private static Session sActive;

	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;
	private final List<String> mPermissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}

	public static Session getActiveSession() {
		return sActive;
	}

	public static void setActiveSession(Session session) {
		sActive = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		Session session = new Session();
		sActive = session;
		session.mState = SessionState.CLOSED_LOGIN_FAILED;
		callback.call(session, session.mState, new Exception("Facebook sign-in is not available"));
		return session;
	}

	/** Opens the session with this token and these permissions (what a completed sign-in gives). */
	public void open(String accessToken, List<String> permissions) {
		mAccessToken = accessToken;
		mPermissions.addAll(permissions);
		mState = SessionState.OPENED;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	/** Publish permissions need the sign-in dialog: none are granted. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
