package com.zalnovio.app.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

/**
 * The sliding menu's drawer: the application content with the menu drawn over it from the side.
 */
public class ComoDrawerLayout extends DrawerLayout {

	public ComoDrawerLayout(Context context) {
		super(context);
	}
}
