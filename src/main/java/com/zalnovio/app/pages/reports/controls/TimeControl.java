/*
 * Time picker field for a report form: its view shows the caption until a time is chosen, and
 * tapping it opens a TimePickerFragment that reports back through onTimeSet. The chosen hour and
 * minute are held in fields where -1 means nothing picked, and getControlResult turns them into
 * seconds since midnight.
 */
package com.zalnovio.app.pages.reports.controls;

import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.reports.ReportsFragment;
import com.zalnovio.app.pages.reports.data.IReportsPageData;
import com.zalnovio.app.views.TimePickerFragment;

import java.util.HashMap;

public class TimeControl extends ReportsControl implements TimePickerDialog.OnTimeSetListener
{
	/**
	 * Sentinel for both fields; mHour and mMinute are always set or reset together, so checking
	 * mHour alone is enough.
	 */
	private static final int NO_VALUE	= -1;
	private int mHour					= NO_VALUE;
	private int mMinute					= NO_VALUE;

	public TimeControl(IReportsPageData.IReportControl controlData, ReportsFragment reportsFragment)
	{
		super(controlData, reportsFragment);
	}

	@Override
	public View createControl(LayoutInflater layoutInflater, ViewGroup parent, boolean isRTL)
	{
		View controlView;
		// RTL forms get a separate layout resource instead of a gravity change.
		int layoutResForRtl = R.layout.report_page_control_time;
		if (isRTL)
		{
			layoutResForRtl = R.layout.report_page_control_time_rtl;
		}

		controlView = layoutInflater.inflate(layoutResForRtl, parent, false);
		mViewAq = new AQuery(controlView);

		// With no view id selected, the click listener goes on the control's root view, so the
		// whole row opens the picker.
		mViewAq.clicked(new SelectTimeButtonClickListener());
		mViewAq.text(mControlData.getCaption());
		
		return mViewAq.getView();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		mHour = hourOfDay;
		mMinute = minute;
		updateText();
	}

	private void updateText()
	{
		mViewAq.text(mHour + ":" + Utils.Strings.intToString(mMinute, 2));
	}

	@Override
	public Object getControlResult()
	{
		// Returns an Integer of seconds, e.g. 9:05 gives ((9 * 60) + 5) * 60 = 32700, or an empty
		// string when no time was picked.
		return mHour == NO_VALUE ? "" : ((mHour * 60) + mMinute) * 60;
	}

	@Override
	public boolean isValid()
	{
		boolean valid = false;
		if (mControlData.isMandatory() && mHour == NO_VALUE)
		{
			// Set an error
			HashMap<String, String> controlNameMap = new HashMap<String, String>();
			controlNameMap.put("name", mControlData.getCaption());
			
			Drawable errorDrawable = mViewAq.getContext().getResources().getDrawable(R.drawable.ic_error);
			errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
			mViewAq.getTextView().setError(getTranslatedString("ReportsInvalidInputMessage", controlNameMap), errorDrawable);
		}
		else
		{
			valid = true;
		}

		return valid;
	}
	
	@Override 
	public void clear()
	{
		mHour = NO_VALUE;
		mMinute = NO_VALUE;
		// Putting the caption back restores the look the control had before any pick.
		mViewAq.text(mControlData.getCaption());
	}

	private class SelectTimeButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Remove error icon (if exists)
			mViewAq.getTextView().setError(null);

			LayoutApplier.getInstance().applyColors(mViewAq.getView());
			
			// Passes the current values, which are -1 before the first pick, as the dialog's
			// starting time.
			TimePickerFragment dialogFrag = new TimePickerFragment(TimeControl.this, mHour, mMinute);
			// The cast requires the control to be hosted in a FragmentActivity.
			FragmentActivity fragmentActivity = (FragmentActivity) v.getContext();
			dialogFrag.show(fragmentActivity.getSupportFragmentManager(), "timePicker");
		}
	}
}
