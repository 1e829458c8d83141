package com.zalnovio.app.core.services;

/**
 * Result of an asynchronous call: either {@link #success} with the result or {@link #fail} with the error.
 */
public interface CallBack<T> {

	void success(T result);

	void fail(String error);
}
