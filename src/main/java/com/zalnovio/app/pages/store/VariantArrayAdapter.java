/*
 * An ArrayAdapter that can disable single positions. setEnableValues stores a per-position flag
 * array and refreshes the list, isEnabled reads the flags, and getView applies them to each row's
 * enabled state and opacity.
 */
package com.zalnovio.app.pages.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The values of a variant option; values that no remaining variant has are greyed and can't be picked.
 */
public class VariantArrayAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Parallel to the adapter's positions; while null, every position is enabled.
	 */
	private boolean[] mEnabled;

	public VariantArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	public void setEnableValues(boolean[] enabled) {
		mEnabled = enabled;
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions past the array's end count as enabled: with {true, false} and four values,
		// only position 1 is disabled.
		return mEnabled == null || position >= mEnabled.length || mEnabled[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setEnabled(isEnabled(position));
		view.setAlpha(isEnabled(position) ? 1f : 0.4f);
		return view;
	}
}
