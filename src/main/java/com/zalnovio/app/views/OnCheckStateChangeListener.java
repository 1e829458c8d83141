/*
 * Called by CheckedImageView after each actual change of its checked state, with the new value.
 */
package com.zalnovio.app.views;

import android.view.View;

public interface OnCheckStateChangeListener {

	void checkStateChanged(View view, boolean checked);
}
