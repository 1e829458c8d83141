package com.zalnovio.app.views;

/**
 * A scrolling view that tells a listener how the finger moves, so that a header can hide and come back (quick return).
 */
public interface IQuickReturnView {

	void setQuickReturnListener(QuickReturnListener listener);

	interface QuickReturnListener {

		/** The finger went down: a new drag begins. */
		void onScrollDown();

		/** The finger moved delta pixels from where it went down; up when it moved up. */
		void onScroll(float delta, boolean up);
	}
}
