/*
 * Draws one circle per dot, each of radius 3dp centred in a cell four radii wide, with the row
 * centred horizontally. The dot at the selected position is opaque white and the rest are
 * half-transparent white. Changing the count remeasures and redraws; changing the selection only
 * redraws.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalnovio.app.Utils;

/**
 * A row of dots, one per page, the selected page's dot filled.
 */
public class DotsPositionView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mRadius = Utils.UI.convertDpToPx(3);
	private int mDotsCount;
	private int mSelectedPosition;

	public DotsPositionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotsCount(int count) {
		mDotsCount = count;
		requestLayout();
		invalidate();
	}

	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for four radii of width per dot and four radii of height: with a 3dp radius, 5 dots
		// want 60dp by 12dp, subject to the parent's spec.
		setMeasuredDimension(resolveSize(mDotsCount * mRadius * 4, widthMeasureSpec),
				resolveSize(mRadius * 4, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centre of the first dot: the row is centred, then half a cell (two radii) in.
		int left = (getWidth() - mDotsCount * mRadius * 4) / 2 + mRadius * 2;
		for (int i = 0; i < mDotsCount; i++) {
			// 0x80FFFFFF is white at about half alpha; a selected position outside the range
			// leaves every dot dim.
			mPaint.setColor(i == mSelectedPosition ? Color.WHITE : 0x80FFFFFF);
			canvas.drawCircle(left + i * mRadius * 4, getHeight() / 2, mRadius, mPaint);
		}
	}
}
