/*
 * Holds three permission name strings as constants in a nested permission class, so other code can
 * refer to them by field name instead of by literal.
 */
package com.zalnovio.app;

/**
 * Manifest stores the permission names used in manifest placeholders
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.zalnovio.app_818b25302a8b4bf9b149743e88a89286.app.permission.C2D_MESSAGE"; 
		public static final String RECEIVE_ADM_MESSAGE = "com.zalnovio.app_818b25302a8b4bf9b149743e88a89286.app.permission.RECEIVE_ADM_MESSAGE"; 
		public static final String MAPS_RECEIVE = "com.zalnovio.app_818b25302a8b4bf9b149743e88a89286.app.permission.MAPS_RECEIVE";
	}
}
