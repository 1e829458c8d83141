package com.zalnovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * A GridView with header views (public addHeaderView(View, Object, boolean)), from
 * in.srain.cube:grid-view-with-header-footer.
 */
public class HeaderGridView extends GridViewWithHeaderAndFooter {

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
