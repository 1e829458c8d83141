/*
 * Holds the five star ImageViews and the surrounding rating layout of a review row, and turns an
 * integer rating into full, half or empty star images loaded through ImageLoader.
 * assignRatingImageViews must run on a row view before setRatingImageViews, because the star
 * fields and the layout are only filled there. Subclasses add their own views and fill mImage
 * themselves.
 */
package com.zalnovio.app.pages.review;

import android.view.View;
import android.widget.ImageView;

import com.zalnovio.app.R;
import com.zalnovio.app.utils.ImageLoader;

public abstract class BaseViewHolder {

	protected ImageView mImage;
	protected ImageView mRatingImage1;
	protected ImageView mRatingImage2;
	protected ImageView mRatingImage3;
	protected ImageView mRatingImage4;
	protected ImageView mRatingImage5;
	private View mRatingLayout;
	
	private int full = R.raw.rating_full;
	private int empty = R.raw.rating_empty;
	private int half = R.raw.rating_half;
	
	/**
	 * Chooses star images by comparing the rating against each whole step in turn. For example, 3
	 * reaches the == 3 branch and gives full, full, full, empty, empty, and any value above 4,
	 * such as 7, falls to the last branch and gives five full stars. A negative rating leaves the
	 * stars unchanged and only hides the layout.
	 */
	public void setRatingImageViews(int rating) {
		boolean showRating = true;
		if(rating < 0) {
			showRating = false;
		} else if (rating == 0) {
			setRatingStars(empty, empty, empty, empty, empty);
		} else if (rating <= 1) {
			setRatingStars(full, empty, empty, empty, empty);
		} else if (rating < 2) {
			setRatingStars(full, half, empty, empty, empty);
		} else if (rating == 2) {
			setRatingStars(full, full, empty, empty, empty);
		} else if (rating < 3) {
			setRatingStars(full, full, half, empty, empty);
		} else if (rating == 3) {
			setRatingStars(full, full, full, empty, empty);
		} else if (rating < 4) {
			setRatingStars(full, full, full, half, empty);
		} else if (rating == 4) {
			setRatingStars(full, full, full, full, empty);
		} else if (rating < 5) {
			setRatingStars(full, full, full, full, half);
		} else {
			setRatingStars(full, full, full, full, full);
		}
		showRatingViews(showRating);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the rating layout's space in the row when there is no
	 * rating to show.
	 */
	private void showRatingViews(boolean show) {
		if(show) {
			mRatingLayout.setVisibility(View.VISIBLE);
		} else {
			mRatingLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Each id goes to the star at the same position, so id1 is the first star and id5 the last.
	 */
	private void setRatingStars(int id1, int id2, int id3, int id4, int id5) {
		ImageLoader.getInstance().loadImage(mRatingImage1, id1, false);
		ImageLoader.getInstance().loadImage(mRatingImage2, id2, false);
		ImageLoader.getInstance().loadImage(mRatingImage3, id3, false);
		ImageLoader.getInstance().loadImage(mRatingImage4, id4, false);
		ImageLoader.getInstance().loadImage(mRatingImage5, id5, false);
	}

	/**
	 * Looks the rating views up by id in the inflated row and keeps them for every later
	 * setRatingImageViews call on this holder.
	 */
	public void assignRatingImageViews(View convertView) {
		mRatingLayout = convertView.findViewById(R.id.rating_layout);
		mRatingImage1 = (ImageView) convertView.findViewById(R.id.rating_image_1);
		mRatingImage2 = (ImageView) convertView.findViewById(R.id.rating_image_2);
		mRatingImage3 = (ImageView) convertView.findViewById(R.id.rating_image_3);
		mRatingImage4 = (ImageView) convertView.findViewById(R.id.rating_image_4);
		mRatingImage5 = (ImageView) convertView.findViewById(R.id.rating_image_5);
	}
}
