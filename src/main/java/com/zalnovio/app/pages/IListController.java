/*
 * Adds to the page controller contract a callback for a list item tapped at an index.
 */
package com.zalnovio.app.pages;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.data.IPageData;

public interface IListController <P extends IPageData> extends IController<P>
{
	public void onItemClicked (FragmentActivity fragmentActivity, int index, boolean forceDualPane);	
}
