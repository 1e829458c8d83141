/*
 * Makes a ViewPager wrap around. With n real pages it reports n+2 items: item 0 shows the last
 * real page and item n+1 shows the first. Its own page-change listener maps pager positions to
 * real indexes before passing them on. When scrolling stops on a copy, it jumps without animation
 * to the matching real item. Subclasses fill each inflated page through populateView.
 */
package com.zalnovio.app.views;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages that go round: a copy of the last page before the first and of the first after the last, the pager moved
 * to the real page when it rests on a copy. The pager starts on item 1 (the first real page); listeners get real
 * positions.
 */
public abstract class CircularPagerAdapter extends PagerAdapter {

	private final ViewPager mPager;
	/**
	 * One layout per real page; its length is the real page count.
	 */
	private final int[] mItemLayouts;
	private ViewPager.OnPageChangeListener mListener;

	public CircularPagerAdapter(ViewPager pager, int[] itemLayouts) {
		mPager = pager;
		mItemLayouts = itemLayouts;
		// The adapter takes the pager's single page-change slot, so outside code must listen
		// through setOnPageChangeListener instead.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mListener != null) {
					mListener.onPageSelected(toRealIndex(position));
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(toRealIndex(position), offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				int current = mPager.getCurrentItem();
				// Jumps only when the pager is idle, so nothing snaps mid-swipe; the size check
				// keeps toRealIndex from taking a modulo by zero.
				if (state == ViewPager.SCROLL_STATE_IDLE && getRealSize() > 0 && (current == 0 || current == getRealSize() + 1)) {
					// With three pages, item 4 maps to real 0 and moves to item 1, and item 0 maps
					// to real 2 and moves to item 3.
					mPager.setCurrentItem(toRealIndex(current) + 1, false);
				}
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public abstract void populateView(View page, int realIndex);

	public int getRealSize() {
		return mItemLayouts.length;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int toRealIndex(int position) {
		// Adding the size keeps the result non-negative at position 0: (0 - 1 + 3) % 3 = 2. This
		// must not be called when there are no pages.
		return (position - 1 + getRealSize()) % getRealSize();
	}

	@Override
	public int getCount() {
		// With no pages there are no copies either, so the pager shows nothing.
		return getRealSize() == 0 ? 0 : getRealSize() + 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int realIndex = toRealIndex(position);
		// A copy and its real page are inflated and populated separately, so both show the same
		// content.
		View page = LayoutInflater.from(container.getContext()).inflate(mItemLayouts[realIndex], container, false);
		populateView(page, realIndex);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
