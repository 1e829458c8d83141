package com.zalnovio.app.views;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Fragment dialog for choosing a time
 */
public class TimePickerFragment extends DialogFragment {	
	
	/**
	 * Sentinel for the hour or minute, meaning "use the current time".
	 */
	public static final int NOT_SPECIFIED = -1; 
	
	/** Listener for set time */
	private TimePickerDialog.OnTimeSetListener mListener;
	/** selected hour */
	private int mHour;
	/** selected minute */
	private int mMinute;
	
	/**
	 * Construct Class
	 * 
	 * @param listener
	 * 			Listener for set time
	 */
	public TimePickerFragment(TimePickerDialog.OnTimeSetListener listener) {
		this(listener, NOT_SPECIFIED, NOT_SPECIFIED);
	}
	
	/**
	 *Construct Class
	 * 
	 *@param listener
	 *			Listener for set time
	 *@param hour
	 *			default hour
	 *@param minute
	 *			default minute
	 */
	public TimePickerFragment(TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
		mListener = listener;
		mHour = hour;
		mMinute = minute;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();		
		// Each field falls back to the current time on its own, when the dialog is created. The
		// resolved value is stored back, so a recreated dialog keeps it.
		mHour = mHour == NOT_SPECIFIED ? c.get(Calendar.HOUR_OF_DAY) : mHour;
		mMinute = mMinute == NOT_SPECIFIED ? c.get(Calendar.MINUTE) : mMinute;
		
		// true selects the 24-hour view.
		return new TimePickerDialog(getActivity(), mListener, mHour, mMinute, true);
		
	}
}
