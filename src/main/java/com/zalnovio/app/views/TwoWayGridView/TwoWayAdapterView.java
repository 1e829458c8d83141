/*
 * Base for adapter-backed views. Item clicks are forwarded through performItemClick to a single
 * listener. Visibility is swapped between this view and an optional empty view, depending on
 * whether the subclass's adapter is null or empty.
 */
package com.zalnovio.app.views.TwoWayGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose children come from an adapter, scrolling vertically or horizontally.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;
	private View mEmptyView;

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Returns false when no listener is set, and true once the listener has run.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		updateEmptyStatus();
	}

	protected void updateEmptyStatus() {
		boolean empty = getAdapter() == null || getAdapter().isEmpty();
		if (mEmptyView != null) {
			mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
		// With no empty view set, this view stays visible even when the adapter is empty, so
		// nothing on screen is left hidden.
		setVisibility(empty && mEmptyView != null ? View.GONE : View.VISIBLE);
	}
}
