/*
 * Receives the new width and height, in pixels, from the size-reporting linear layout and web
 * view.
 */
package com.zalnovio.app.views;

public interface OnSizeChangedListener {

	void onSizeChanged(int w, int h);
}
