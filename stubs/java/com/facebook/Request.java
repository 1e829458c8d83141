// Stand-in for the Facebook Android SDK 3.x (com.facebook.Request), a sign-in service that cannot be had here.
package com.facebook;

import com.facebook.model.GraphUser;

/**
 * A Graph API request. No session is ever open here (see Session): every request is answered with an error.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final GraphUserCallback mCallback;

	private Request(GraphUserCallback callback) {
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(callback);
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.mCallback.onCompleted(null, new Response("{\"error\":{\"message\":\"no open session\"}}"));
		}
	}
}
