package com.zalnovio.app.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;

/**
 * The sliding menu's drawer: the application content with the menu drawn over it from the side.
 */
public class ComoDrawerLayout extends DrawerLayout {

	public ComoDrawerLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// the back key goes on to the activity, where the sliding menu's exit method decides
		return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyUp(keyCode, event);
	}
}
