// Stand-in for the Facebook Android SDK 3.x (com.facebook.Response), a sign-in service that cannot be had here.
package com.facebook;

/** A Graph API answer: its raw JSON text. */
public class Response {

	private final String mRawResponse;

	public Response(String rawResponse) {
		mRawResponse = rawResponse;
	}

	public String getRawResponse() {
		return mRawResponse;
	}

	@Override
	public String toString() {
		return "{Response: " + mRawResponse + "}";
	}
}
