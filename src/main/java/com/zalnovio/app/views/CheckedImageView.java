/*
 * An image view whose click flips a checked flag. Each real change refreshes the drawable state,
 * adding or dropping state_checked, and then tells the single registered listener. Setting the
 * same value again does nothing and notifies no one.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image that works as a check box: a click toggles it, its drawable state has state_checked when checked, and a
 * listener hears each change.
 */
public class CheckedImageView extends ImageView implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;
	private OnCheckStateChangeListener mCheckStateChangeListener;

	public CheckedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Made clickable so that taps reach performClick, which does the toggling.
		setClickable(true);
	}

	public void setCheckStateChangeListener(OnCheckStateChangeListener listener) {
		mCheckStateChangeListener = listener;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
			// The listener is optional, and it runs after the drawable state has been refreshed.
			if (mCheckStateChangeListener != null) {
				mCheckStateChangeListener.checkStateChanged(this, checked);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public boolean performClick() {
		// Toggles before the click listener runs, so an OnClickListener already sees the new
		// state.
		toggle();
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for state_checked, which is merged in only while checked.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
