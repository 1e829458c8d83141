/*
 * Wraps a custom rating bar whose value 0 means "not rated". An unrated bar reports null and fails
 * validation when the control is mandatory. clear() sets the rating back to 0.
 */
package com.zalnovio.app.pages.reports.controls;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.app.R;
import com.zalnovio.app.pages.reports.ReportsFragment;
import com.zalnovio.app.pages.reports.data.IReportsPageData;
import com.zalnovio.app.views.CustomRatingBar;

public class RatingBarControl extends ReportsControl {
	CustomRatingBar mRatingBar;
	LayoutInflater mInflater;

	public RatingBarControl(IReportsPageData.IReportControl controlData,
			ReportsFragment reportsFragment) {
		super(controlData, reportsFragment);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View createControl(LayoutInflater inflater, ViewGroup parent,
			boolean isRtl) {
		// Both branches pick the same layout, so direction is handled by setIsRtl below.
		int resId = isRtl ? R.layout.report_page_control_rating_bar : R.layout.report_page_control_rating_bar;

		View root = inflater.inflate(resId , parent, false);
		mRatingBar = (CustomRatingBar) root.findViewById(R.id.customRatingBar);
		mInflater = inflater;
		
		mRatingBar.setIsRtl(isRtl);
		mRatingBar.setTextView(mControlData.getCaption());
		return root;
	}

	@Override
	public Object getControlResult() {
		// A rating of 0 is reported as null, so "not rated" matches what other controls return for
		// empty input.
		return mRatingBar.getRating() == 0 ? null : mRatingBar.getRating();
	}

	@Override
	public boolean isValid() {
		if (mControlData.isMandatory()
				&& (mRatingBar.getRating() == 0)) {
			// show error state
			mRatingBar.setNotValidState();
			return false;
		}
		return true;
	}

	public void clear() {
		mRatingBar.setRating(0);
	}

}
