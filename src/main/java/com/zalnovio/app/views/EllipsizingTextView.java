package com.zalnovio.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that ends its text with an ellipsis when the text has more lines than the view shows, and tells a
 * listener when its size changes (once its text is laid out).
 */
public class EllipsizingTextView extends TextView {

	private OnSizeChangedListener mOnSizeChangedListener;

	public EllipsizingTextView(Context context) {
		this(context, null);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set here so that both constructors end cut text with an ellipsis.
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mOnSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener is optional; it gets only the new width and height.
		if (mOnSizeChangedListener != null) {
			mOnSizeChangedListener.onSizeChanged(w, h);
		}
	}
}
