/*
 * Pages through an item's image URLs, one ImageView per page. instantiateItem creates and adds the
 * view and starts the image load, destroyItem removes it, and the view itself serves as the page
 * key. The click listener can be set at any time, because each tap reads it when it happens.
 */
package com.zalnovio.app.pages.ordering;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnovio.app.utils.ImageLoader;

/**
 * The item's gallery on the details page: one image a page, a tap on it tells the listener
 */
public class OrderingImageViewPagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final String[] mImageUrls;
	private OnImageViewClickedListener mOnImageViewClickedListener;

	public OrderingImageViewPagerAdapter(Context context, String[] imageUrls) {
		mContext = context;
		mImageUrls = imageUrls;
	}

	public void setOnImageViewClickedListener(OnImageViewClickedListener listener) {
		mOnImageViewClickedListener = listener;
	}

	@Override
	public int getCount() {
		// One page per URL; an empty array gives no pages.
		return mImageUrls.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, a tap does nothing.
				if (mOnImageViewClickedListener != null) {
					mOnImageViewClickedListener.onImageViewClicked();
				}
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().loadImage(imageView, mImageUrls[position]);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the very view it added.
		return view == object;
	}

	public interface OnImageViewClickedListener {
		public void onImageViewClicked();
	}
}
