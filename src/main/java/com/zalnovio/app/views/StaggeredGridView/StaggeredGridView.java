package com.zalnovio.app.views.StaggeredGridView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid of columns whose items have their own heights, with header views, from com.etsy.android.grid:library.
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
