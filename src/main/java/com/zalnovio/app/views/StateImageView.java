/*
 * An ImageView that tints its image with the ColorStateList entry matching its current drawable
 * state, reapplied each time that state changes.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StateImageView extends ImageView{
	private ColorStateList mColorStateList = null;
	public StateImageView(Context context) {
		super(context);
	}
	public StateImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	public StateImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		int[] drawableState = getDrawableState();
		if (mColorStateList != null) {
			// Falls back to color 0 when no entry matches the state.
			int color = mColorStateList.getColorForState(drawableState, 0);
			clearColorFilter();
			setColorFilter(color);
		}
		super.drawableStateChanged();
	}
	public ColorStateList getStateColors() {
		return mColorStateList;
	}
	/**
	 * New colors take effect only at the next drawable state change.
	 */
	public void setStateColors(ColorStateList colors) {
		mColorStateList = colors;
	}



}
