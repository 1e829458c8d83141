/*
 * A ListView that reports pull-down progress to a PullToRefreshListener. Tracking works only when
 * a drag starts with the first row visible. Header and footer layouts and the refreshable flag
 * come from XML attributes read once at construction. Every touch still reaches the normal
 * ListView handling, so the list scrolls as usual.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalnovio.app.R;
import com.zalnovio.app.pages.generic.IPullToRefreshView;

public class RefreshableListView extends ListView implements IPullToRefreshView {
	/**
	 * 150dp in pixels, computed on the first init and shared by every instance, using that first
	 * context's density.
	 */
	private static int REFRESH_PULL_AREA = -1;

	private PullToRefreshListener mListener = null;
	/**
	 * Set on ACTION_DOWN only when the list is at its top; cleared on ACTION_UP or once progress
	 * reaches its cap, ending tracking until the next down.
	 */
	private boolean STATE_REFRESH_ENABLED;
	private boolean mRefreshable = true;
	private float startY;

	public RefreshableListView(Context context) {
		super(context, null);
		init(context, null);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public boolean isRefreshable() {
		return mRefreshable;
	}

	@Override
	public void setRefreshable(boolean refreshable) {
		mRefreshable = refreshable;
	}

	private void init(Context context, AttributeSet attr) {
		if (REFRESH_PULL_AREA == -1) {
			REFRESH_PULL_AREA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics());
		}
		final TypedArray a = context.obtainStyledAttributes(attr, R.styleable.RefreshableListView);
		// -1 means the attribute is absent, so no header or footer is added.
		int headerRes = a.getResourceId(R.styleable.RefreshableListView_headerView, -1);
		int footerRes = a.getResourceId(R.styleable.RefreshableListView_footerView, -1);
		mRefreshable = a.getBoolean(R.styleable.RefreshableListView_refreshable, true);

		if (headerRes != -1) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View header;
			header = inflater.inflate(headerRes, null);
			// Passing false for isSelectable keeps the header from being selectable; the footer
			// below is added the same way.
			addHeaderView(header, null, false);
		}
		if (footerRes != -1) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footer;
			footer = inflater.inflate(footerRes, null);
			footer.setOnClickListener(null);
			addFooterView(footer, null, false);
		}
		
		// Releases the TypedArray only after all three attributes are read.
		a.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When not refreshable, no progress is tracked and the event goes straight to ListView.
		if (!mRefreshable) {
			return super.onTouchEvent(ev);
		}
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = y;
			STATE_REFRESH_ENABLED = getFirstVisiblePosition() == 0 ? true : false;
			break;
		case MotionEvent.ACTION_UP:
			STATE_REFRESH_ENABLED = false;
			if (mListener != null) {
				// -1 tells the listener the finger was lifted.
				mListener.trackRefresh(-1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if ((y > startY) && (STATE_REFRESH_ENABLED) && (mListener != null)) {
				// Maps the drag onto 0..50, e.g. at density 2 the area is 300px, so a 150px pull
				// gives 25; pulls past 300px cap at 50 and stop tracking.
				int refreshTrackValue = (int) ( ((y - startY)/ (float) REFRESH_PULL_AREA) * 50);
				if (refreshTrackValue > 50) {
					refreshTrackValue = 50;
					STATE_REFRESH_ENABLED = false;
				}
				mListener.trackRefresh(refreshTrackValue);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setPullToRefreshListener(PullToRefreshListener listener) {
		mListener = listener;
	}
}
