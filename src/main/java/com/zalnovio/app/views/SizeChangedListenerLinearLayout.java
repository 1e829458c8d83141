/*
 * Passes two events of this linear layout on to optional listeners: each size change with the new
 * width and height, and each draw after the layout's own drawing. Each setter replaces the
 * previous listener, and a null listener is simply skipped.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A linear layout that tells a listener when its size changes and when it draws.
 */
public class SizeChangedListenerLinearLayout extends LinearLayout {

	private OnSizeChangedListener mOnSizeChangedListener;
	private OnDrawListener mOnDrawListener;

	public SizeChangedListenerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mOnSizeChangedListener = listener;
	}

	public void setOnDrawListener(OnDrawListener listener) {
		mOnDrawListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the new size is passed on; the old one is dropped.
		if (mOnSizeChangedListener != null) {
			mOnSizeChangedListener.onSizeChanged(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The layout draws first, so whatever the listener draws lands on top of it.
		super.onDraw(canvas);
		if (mOnDrawListener != null) {
			mOnDrawListener.onDraw(canvas);
		}
	}
}
