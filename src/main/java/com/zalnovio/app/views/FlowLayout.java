package com.zalnovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A layout that puts its children in rows and wraps to a new row when one is full, from org.apmem.tools:layouts.
 */
public class FlowLayout extends org.apmem.tools.layouts.FlowLayout {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
