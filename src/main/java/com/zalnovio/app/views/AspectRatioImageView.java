package com.zalnovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image whose height follows its width: height = width x aspect ratio (no ratio set: a plain ImageView).
 */
public class AspectRatioImageView extends ImageView {

	private float mAspectRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(float aspectRatio) {
		if (mAspectRatio != aspectRatio) {
			mAspectRatio = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mAspectRatio > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, Math.round(width * mAspectRatio));
		}
	}
}
