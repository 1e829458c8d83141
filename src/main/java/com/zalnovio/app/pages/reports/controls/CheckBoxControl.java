/*
 * A checkbox field of a report form, inflated in an LTR or RTL layout with its caption.
 * createControl must run first, because every other method finds the box through the AQuery it
 * sets up. isValid marks an unchecked mandatory box with an error background, and any later change
 * to the check takes that background away.
 */
package com.zalnovio.app.pages.reports.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.pages.reports.ReportsFragment;
import com.zalnovio.app.pages.reports.data.IReportsPageData;
import com.zalnovio.app.views.CheckedImageView;
import com.zalnovio.app.views.OnCheckStateChangeListener;

public class CheckBoxControl extends ReportsControl {

	public CheckBoxControl(IReportsPageData.IReportControl controlData, ReportsFragment reportsFragment) {
		super(controlData, reportsFragment);
	}

	@Override
	public View createControl(LayoutInflater inflater, ViewGroup parent, boolean isRtl) {
		View root = inflater.inflate(isRtl ? R.layout.report_page_control_checkbox_rtl : R.layout.report_page_control_checkbox, parent, false);
		mViewAq = new AQuery(root);
		mViewAq.find(R.id.report_page_checkbox_text).text(mControlData.getCaption());
		// the caption ticks the box too
		mViewAq.find(R.id.report_page_checkbox_text).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caption's click goes through the box's own click handling, so it acts like a
				// tap on the box.
				getCheckBox().performClick();
			}
		});
		getCheckBox().setCheckStateChangeListener(new OnCheckStateChangeListener() {
			public void checkStateChanged(View view, boolean checked) {
				mViewAq.background(0);
			}
		});
		return root;
	}

	private CheckedImageView getCheckBox() {
		return (CheckedImageView) mViewAq.find(R.id.report_page_checkbox).getView();
	}

	@Override
	public Object getControlResult() {
		// The result is a Boolean that is true when the box is checked.
		return getCheckBox().isChecked();
	}

	@Override
	public boolean isValid() {
		if (mControlData.isMandatory() && !getCheckBox().isChecked()) {
			// show error frame
			mViewAq.background(R.drawable.field_error_bg_thin);
			return false;
		}
		return true;
	}

	@Override
	public void clear() {
		getCheckBox().setChecked(false);
	}
}
