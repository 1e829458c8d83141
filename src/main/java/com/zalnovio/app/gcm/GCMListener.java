package com.zalnovio.app.gcm;

/**
 * Told how a push registration (GCM or ADM) ended.
 */
public interface GCMListener {
	void registerSuccess(String registrationId);
	void registerFail();
	void unregisterSuccess();
	void unregisterFail();
}
