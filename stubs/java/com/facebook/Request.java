// Stand-in for the Facebook Android SDK 3.x (com.facebook.Request), a sign-in service that cannot be had here.
package com.facebook;

import com.facebook.model.GraphUser;

/**
 * A Graph API request. Graph is not reachable from here: a request without an open session is answered with
 * an error, and so is any other (the signed-in user is not known).
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			String error = request.mSession != null && request.mSession.isOpened() ? "Graph API not reachable" : "no open session";
			request.mCallback.onCompleted(null, new Response("{\"error\":{\"message\":\"" + error + "\"}}"));
		}
	}
}
