/*
 * Lays every adapter item out as a child at once, in equal cells along the scroll direction, and
 * scrolls by moving its own scroll offset rather than recycling views. Setters store a value and
 * request layout. onMeasure rebinds items if asked and gives every cell an equal share of the
 * space across. onLayout puts item i in line i modulo the line count, then runs any pending
 * scroll. The adapter observer rebuilds all children on any data change, and a drag past the touch
 * slop along the scroll axis scrolls by the finger's travel, clamped to the laid-out content.
 */
package com.zalnovio.app.views.TwoWayGridView;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * A grid of the adapter's items that scrolls vertically (rows of columns) or horizontally
 * (columns of rows), as set for each orientation.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	public static final int SCROLL_VERTICAL = 0;
	public static final int SCROLL_HORIZONTAL = 1;
	/**
	 * Any count of zero or less fits as many cells as the space allows, not only this value.
	 */
	public static final int AUTO_FIT = -1;

	private ListAdapter mAdapter;
	private int mNumColumns = AUTO_FIT;
	private int mNumRows = AUTO_FIT;
	private int mScrollDirectionPortrait = SCROLL_VERTICAL;
	private int mScrollDirectionLandscape = SCROLL_VERTICAL;
	private int mVerticalSpacing;
	private int mHorizontalSpacing;
	/**
	 * Coordinate along the scroll axis of the last touch event, the base for the next move's
	 * scroll delta.
	 */
	private float mLastTouch;
	private boolean mDragging;
	/**
	 * Length of the laid-out content along the scroll axis, padding included; scrollClamped uses
	 * it as its limit, so it stays zero until the first layout.
	 */
	private int mContentExtent;
	/** The position asked for before the items had their places: onLayout scrolls to it, else -1 */
	private int mPendingPosition = -1;
	/** The arrangement changed: the adapter binds the items again at the next measure */
	private boolean mRebind;

	/**
	 * Each change or invalidation throws all children away and asks the adapter for every view
	 * again.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first so its later changes no longer rebuild this grid.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
		relayout();
	}

	public void setNumRows(int numRows) {
		mNumRows = numRows;
		relayout();
	}

	public void setScrollDirectionPortrait(int direction) {
		mScrollDirectionPortrait = direction;
		relayout();
	}

	public void setScrollDirectionLandscape(int direction) {
		mScrollDirectionLandscape = direction;
		relayout();
	}

	public void setVerticalSpacing(int spacing) {
		mVerticalSpacing = spacing;
		relayout();
	}

	public void setHorizontalSpacing(int spacing) {
		mHorizontalSpacing = spacing;
		relayout();
	}

	public void setSelection(int position) {
		scrollToPosition(position);
	}

	public void smoothScrollToPositionWithScrollPerItem(int position, int msPerItem) {
		scrollToPosition(position);
	}

	private void relayout() {
		// The next onMeasure then hands every child back to the adapter as its convert view.
		mRebind = true;
		requestLayout();
	}

	private boolean isHorizontal() {
		// Read at each call, so a rotation switches between the two stored directions without any
		// setter.
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? mScrollDirectionLandscape : mScrollDirectionPortrait) == SCROLL_HORIZONTAL;
	}

	private void populate() {
		// Drops every child, then adds one per position; with no adapter the grid is left empty.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			addItem(i, null);
		}
		updateEmptyStatus();
		requestLayout();
		invalidate();
	}

	/** Binds the item at the position (into its former view if given) and puts it there; it keeps its own layout params */
	private void addItem(final int position, View convertView) {
		final View child = mAdapter.getView(position, convertView, this);
		// The adapter kept the same view, so it stays in place with the click listener it already
		// has.
		if (child == convertView) {
			return;
		}
		if (convertView != null) {
			// Removing first and adding at the same index keeps the children in position order,
			// which onLayout relies on.
			removeViewInLayout(convertView);
		}
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performItemClick(child, position, mAdapter.getItemId(position));
			}
		});
		LayoutParams params = child.getLayoutParams();
		addViewInLayout(child, position, params != null ? params : generateDefaultLayoutParams(), true);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/** The number of cells across the scroll direction */
	private int getLines(int available, int cellSize, int spacing) {
		int lines = isHorizontal() ? mNumRows : mNumColumns;
		if (lines <= 0) {
			// Fits as many cells plus spacing as the space plus one spacing holds, at least one:
			// 1000 px, 300 px cells and 20 px spacing give 1020 / 320 = 3.
			lines = cellSize > 0 ? Math.max(1, (available + spacing) / (cellSize + spacing)) : 1;
		}
		return lines;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mRebind) {
			mRebind = false;
			for (int i = 0; i < getChildCount(); i++) {
				addItem(i, getChildAt(i));
			}
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		boolean horizontal = isHorizontal();
		int available = horizontal ? height - getPaddingTop() - getPaddingBottom() : width - getPaddingLeft() - getPaddingRight();
		int spacing = horizontal ? mVerticalSpacing : mHorizontalSpacing;
		int cellSize = 0;
		// Only the first child is measured freely; its size across sets the cell size for the
		// whole grid.
		if (getChildCount() > 0) {
			View first = getChildAt(0);
			first.measure(unspecified, unspecified);
			cellSize = horizontal ? first.getMeasuredHeight() : first.getMeasuredWidth();
		}
		int lines = getLines(available, cellSize, spacing);
		// Splits what is left after the gaps equally: 1000 px, 3 lines and 20 px spacing give
		// (1000 - 40) / 3 = 320 px per cell.
		int across = Math.max(0, (available - spacing * (lines - 1)) / lines);
		int acrossSpec = MeasureSpec.makeMeasureSpec(across, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			// along the scroll an item has the size its layout params give, else its own
			LayoutParams params = getChildAt(i).getLayoutParams();
			int along = horizontal ? params.width : params.height;
			int alongSpec = along >= 0 ? MeasureSpec.makeMeasureSpec(along, MeasureSpec.EXACTLY) : unspecified;
			if (horizontal) {
				getChildAt(i).measure(alongSpec, acrossSpec);
			} else {
				getChildAt(i).measure(acrossSpec, alongSpec);
			}
		}
		// Takes both sizes from the specs as given, whatever their mode, never from the content.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean horizontal = isHorizontal();
		int available = horizontal ? getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
				: getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int spacing = horizontal ? mVerticalSpacing : mHorizontalSpacing;
		int alongSpacing = horizontal ? mHorizontalSpacing : mVerticalSpacing;
		int cellSize = getChildCount() == 0 ? 0
				: horizontal ? getChildAt(0).getMeasuredHeight() : getChildAt(0).getMeasuredWidth();
		// Counts lines as onMeasure did, now from the first child's size as measured across.
		int lines = getLines(available, cellSize, spacing);
		int along = horizontal ? getPaddingLeft() : getPaddingTop();
		int lineExtent = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int line = i % lines;
			int across = (horizontal ? getPaddingTop() : getPaddingLeft())
					+ line * ((horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth()) + spacing);
			if (horizontal) {
				child.layout(along, across, along + child.getMeasuredWidth(), across + child.getMeasuredHeight());
				// The largest item in the current row or column sets how far the next one starts.
				lineExtent = Math.max(lineExtent, child.getMeasuredWidth());
			} else {
				child.layout(across, along, across + child.getMeasuredWidth(), along + child.getMeasuredHeight());
				lineExtent = Math.max(lineExtent, child.getMeasuredHeight());
			}
			// A short last row or column also advances, so mContentExtent covers it.
			if (line == lines - 1 || i == getChildCount() - 1) {
				along += lineExtent + alongSpacing;
				lineExtent = 0;
			}
		}
		mContentExtent = along + (horizontal ? getPaddingRight() : getPaddingBottom());
		int pending = mPendingPosition;
		// Cleared before scrolling: inside layout scrollToPosition scrolls at once rather than
		// storing it again, and -1 fails its range check.
		mPendingPosition = -1;
		scrollToPosition(pending);
	}

	private void scrollToPosition(int position) {
		if (isLayoutRequested() && !isInLayout()) {
			// Before the requested layout runs the children have no places yet, so the position
			// waits for onLayout.
			mPendingPosition = position;
		} else if (position >= 0 && position < getChildCount()) {
			View child = getChildAt(position);
			scrollClamped(isHorizontal() ? child.getLeft() - getPaddingLeft() : child.getTop() - getPaddingTop());
		}
	}

	private void scrollClamped(int offset) {
		boolean horizontal = isHorizontal();
		// Content 1500 px long in a 600 px view allows offsets 0 to 900; asking for 1000 gives
		// 900.
		int max = Math.max(0, mContentExtent - (horizontal ? getWidth() : getHeight()));
		offset = Math.max(0, Math.min(offset, max));
		scrollTo(horizontal ? offset : 0, horizontal ? 0 : offset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float position = isHorizontal() ? ev.getX() : ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastTouch = position;
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(position - mLastTouch) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			// Returning true takes the rest of the gesture from the children, while a tap that
			// stays within the slop still reaches them.
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float position = isHorizontal() ? ev.getX() : ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// A finger moving from 500 to 460 scrolls the content 40 px forward.
			scrollClamped((isHorizontal() ? getScrollX() : getScrollY()) + (int) (mLastTouch - position));
		}
		// Updated on every event, down included, so each move scrolls only by its own travel.
		mLastTouch = position;
		return true;
	}
}
