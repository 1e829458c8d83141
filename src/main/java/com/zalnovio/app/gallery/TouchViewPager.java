/*
 * A ViewPager that leaves touch events to the current page's TouchImageView while its scale is not
 * 1, so dragging a zoomed image does not swipe pages.
 */
package com.zalnovio.app.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalnovio.app.R;

public class TouchViewPager extends ViewPager {

	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// No intercept if the image is zoomed
		TouchImageView imageView = getCurrentImageView();
		if ((imageView != null) && (imageView.getScale() != 1f)) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	public TouchImageView getCurrentImageView() {
		TouchImageView imageView = null;
		// Pages are found by the position tag the adapter sets; the result is null until the
		// current page is instantiated.
		View v = findViewWithTag(getCurrentItem());
		if (v != null) {
			imageView = (TouchImageView) v.findViewById(R.id.image);
		}
		return imageView;
	}
}
