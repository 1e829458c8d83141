package com.zalnovio.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A caption above a row of five stars; a tap on a star gives that many stars (0 = no rating). The not-valid state
 * shows the caption in red until the next rating.
 */
public class CustomRatingBar extends LinearLayout {

	private static final int STARS_COUNT = 5;

	private TextView mTextView;
	private LinearLayout mStarsLayout;
	private ImageView[] mStars = new ImageView[STARS_COUNT];
	private ColorStateList mTextColors;
	private int mRating = 0;

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		mTextView = new TextView(context);
		mTextColors = mTextView.getTextColors();
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mStarsLayout = new LinearLayout(context);
		addView(mStarsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < STARS_COUNT; i++) {
			final int rating = i + 1;
			mStars[i] = new ImageView(context);
			mStars[i].setImageResource(android.R.drawable.btn_star_big_off);
			mStars[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRating(rating);
				}
			});
			mStarsLayout.addView(mStars[i]);
		}
	}

	public void setIsRtl(boolean isRtl) {
		mTextView.setGravity(isRtl ? Gravity.RIGHT : Gravity.LEFT);
		setGravity(isRtl ? Gravity.RIGHT : Gravity.LEFT);
		// The first star is at the start of the row: on the right in RTL
		mStarsLayout.removeAllViews();
		for (int i = 0; i < STARS_COUNT; i++) {
			mStarsLayout.addView(mStars[isRtl ? STARS_COUNT - 1 - i : i]);
		}
	}

	public void setTextView(String caption) {
		mTextView.setText(caption);
	}

	public int getRating() {
		return mRating;
	}

	public void setRating(int rating) {
		mRating = rating;
		for (int i = 0; i < STARS_COUNT; i++) {
			mStars[i].setImageResource(i < rating ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
		}
		mTextView.setTextColor(mTextColors);
	}

	public void setNotValidState() {
		mTextView.setTextColor(Color.RED);
	}
}
