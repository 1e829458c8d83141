/*
 * Slides its last child sideways as the finger moves, clamped between closed (0) and open (the
 * drag view's width, signed by the drag edge). A touch is intercepted once a move passes the touch
 * slop, provided a drag view is set and swiping is enabled for its edge. From then on onTouchEvent
 * moves the surface and, on release, settles it open or closed. Listeners hear the start of the
 * drag, each move, the release and the settled state, in that order.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that a horizontal swipe slides aside (its last child, the surface) to show the view under it (the drag view,
 * at the drag edge). Released past half the drag view's width it opens, else it closes. The API of daimajia's
 * AndroidSwipeLayout, for the left and right edges.
 */
public class SwipeLayout extends FrameLayout {

	public enum ShowMode {
		LayDown
	}

	public enum DragEdge {
		Left, Right
	}

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	/**
	 * Distance in pixels a finger must move before a drag starts.
	 */
	private final int mTouchSlop;
	private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
	private boolean mLeftSwipeEnabled = true;
	private boolean mRightSwipeEnabled = true;
	private DragEdge mDragEdge = DragEdge.Right;
	/**
	 * Null until addDrag is called; without a drag view no swipe starts and the open offset is 0.
	 */
	private View mDragView;
	private float mDownX;
	private boolean mDragging;
	/**
	 * Whether the surface rests at the open offset; the next drag is measured from that resting
	 * place.
	 */
	private boolean mOpen;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The drag view lies still under the sliding surface: the one mode there is */
	public void setShowMode(ShowMode mode) {
	}

	public void setLeftSwipeEnabled(boolean enabled) {
		mLeftSwipeEnabled = enabled;
	}

	public void setRightSwipeEnabled(boolean enabled) {
		mRightSwipeEnabled = enabled;
	}

	public void addDrag(DragEdge edge, View dragView) {
		mDragEdge = edge;
		mDragView = dragView;
	}

	public void addSwipeListener(SwipeListener listener) {
		mListeners.add(listener);
	}

	private View getSurfaceView() {
		// The surface is the last child, drawn above the drag view.
		return getChildAt(getChildCount() - 1);
	}

	/** The surface's offset when open: towards the side away from the drag edge */
	private int getOpenOffset() {
		int width = mDragView == null ? 0 : mDragView.getWidth();
		// A 100px drag view on the left gives +100, moving the surface right; the same view on the
		// right gives -100.
		return mDragEdge == DragEdge.Left ? width : -width;
	}

	private boolean isSwipeEnabled() {
		// The left edge uses the left flag; any other edge needs to be Right with the right flag
		// set.
		return mDragView != null && (mDragEdge == DragEdge.Left ? mLeftSwipeEnabled : mDragEdge == DragEdge.Right && mRightSwipeEnabled);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipeEnabled()
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
			// Stops a scrolling parent, such as a list, from taking over the gesture once the
			// swipe has claimed it.
			getParent().requestDisallowInterceptTouchEvent(true);
			for (SwipeListener listener : mListeners) {
				// Each listener gets one start event; the current resting state chooses between
				// open and close.
				if (mOpen) {
					listener.onStartClose(this);
				} else {
					listener.onStartOpen(this);
				}
			}
		}
		// Returning true takes the rest of the gesture away from the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A down event arrives here when no child took it; recording mDownX and returning true
			// keeps the following moves coming to this view.
			onInterceptTouchEvent(ev);
			return true;
		}
		if (!mDragging) {
			// Until the slop is passed, each move goes through the same check, which may start the
			// drag.
			return onInterceptTouchEvent(ev);
		}
		int open = getOpenOffset();
		// The offset is measured from where the surface rested when the finger went down.
		float offset = (mOpen ? open : 0) + ev.getX() - mDownX;
		// Clamps between 0 and the open offset, whichever lies on each side: with open = -100, a
		// move of -150 from closed gives -100, and a move of +30 gives 0.
		offset = Math.max(Math.min(offset, Math.max(open, 0)), Math.min(open, 0));
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			getSurfaceView().setTranslationX(offset);
			for (SwipeListener listener : mListeners) {
				listener.onUpdate(this, (int) offset, 0);
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			for (SwipeListener listener : mListeners) {
				// Velocity is not tracked, so listeners always get zeros.
				listener.onHandRelease(this, 0, 0);
			}
			// With open = -100, a release at -60 opens (60 > 50), and a release at -40 closes.
			if (Math.abs(offset) > Math.abs(open) / 2f) {
				open();
			} else {
				close();
			}
		}
		return true;
	}

	private void open() {
		settle(getOpenOffset(), true);
	}

	private void close() {
		settle(0, false);
	}

	private void settle(int offset, boolean open) {
		// There is no animation; the surface jumps straight to its resting position.
		getSurfaceView().setTranslationX(offset);
		mOpen = open;
		for (SwipeListener listener : mListeners) {
			if (open) {
				listener.onOpen(this);
			} else {
				listener.onClose(this);
			}
		}
	}
}
