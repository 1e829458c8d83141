/*
 * Base for one input control on a report form: it keeps the control's parsed definition and the
 * owning fragment, and subclasses build the view, report a result, validate and reset. Subclasses
 * assign mViewAq inside createControl, so createControl must run before getControlResult, isValid
 * or clear.
 */
package com.zalnovio.app.pages.reports.controls;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.pages.reports.ReportsFragment;
import com.zalnovio.app.pages.reports.data.IReportsPageData;

import java.util.HashMap;

public abstract class ReportsControl
{
	protected IReportsPageData.IReportControl	mControlData;
	protected AQuery				mViewAq;
	ReportsFragment					mReportsFragment;

	public ReportsControl(IReportsPageData.IReportControl controlData, ReportsFragment reportsFragment)
	{
		mControlData = controlData;
		mReportsFragment = reportsFragment;
	}

	public String getControlId()
	{
		return mControlData.getId();
	}

	public abstract View createControl(LayoutInflater layoutInflater, ViewGroup parent, boolean isRTL);

	public abstract Object getControlResult();
	
	public abstract void clear();

	public abstract boolean isValid();

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	/**
	 * Looks up the text for key param, with its placeholder values, through the owning fragment.
	 */
	protected final String getTranslatedString(String param, HashMap<String, String> params)
	{
		return mReportsFragment.getFeedTranslationOverride(param, params);
	}
}
