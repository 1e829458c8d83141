/*
 * Called by SizeChangedListenerLinearLayout after the layout's own drawing, with the same canvas.
 */
package com.zalnovio.app.views;

import android.graphics.Canvas;

public interface OnDrawListener {

	void onDraw(Canvas canvas);
}
