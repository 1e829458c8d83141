// Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphUser), a sign-in service that cannot be had here.
package com.facebook.model;

/** A Facebook user as Graph describes it. */
public interface GraphUser {
	String getId();

	String getName();

	String getLink();
}
