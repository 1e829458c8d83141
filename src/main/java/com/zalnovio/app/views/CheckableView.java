/*
 * Keeps a checked flag and turns it into the state_checked drawable state, so a state-list
 * background can show it. The view never changes the flag itself; callers set or toggle it.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A plain view that can be checked: its drawable state then has state_checked (e.g. a filled code digit).
 */
public class CheckableView extends View implements Checkable {

	/**
	 * Merged into the drawable state while checked.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;

	public CheckableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Rebuilds the drawable state only on a real change.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot so mergeDrawableStates has room for the checked state; without
		// it the merge would not fit in the array.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
