/*
 * A clickable text span that opens its link in the internal browser using the stored activity. It
 * draws with only its typeface cleared, because the superclass drawing, which applies link color
 * and underline, is not called.
 */
package com.zalnovio.app.pages;

import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalnovio.app.Utils;

public class LinkedText extends ClickableSpan
{

	protected String mLink;
	private FragmentActivity mActivityContex;

	public LinkedText(FragmentActivity activityContex)
	{
		mActivityContex = activityContex;
	}

	public LinkedText()
	{
	}

	@Override
	public void onClick(View widget)
	{
		Utils.Navigation.openInternalBrowser(mActivityContex,mLink,true,null,null);
	}
	
	/**
	 * Copies only the activity; the new span's link stays unset until setLink.
	 */
	public LinkedText newInstance()
	{
		return new LinkedText(mActivityContex);
	}

	public void setLink (String link)
	{
		mLink = link;
	}
	
	@Override
    public void updateDrawState(TextPaint ds) {
		ds.setTypeface(null);
	}

}
