/*
 * Starts a phone call screen for the call-us page instead of showing a fragment. renderUI looks up
 * the content entry for the container id; if that entry carries a phone number, it opens the
 * system dial screen with a tel: URI. A missing dialer app is caught and ignored.
 */
package com.zalnovio.app.pages.callus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.callus.data.ICallUsPageData;
import com.zalnovio.app.pages.callus.data.ICallUsPageData.ICallUsContentData;
import com.zalnovio.app.pages.data.IPageData;

public class CallUsController extends BasePageController<ICallUsPageData> {

	public CallUsController(IPageData iPageData) {
		super(iPageData);
	}

	@Override
	public Fragment getPageFragment() {
		return null;
	}

	@Override
	protected boolean renderUI(FragmentActivity activity,int containerId) {
		ICallUsContentData content = getIPageData().getContent(containerId);
		String phone = null;
		if (null != content) {
			phone = content.getPhone();
		}
		if (null != phone) {
			final Intent i = new Intent(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:" + phone));
			try {
				activity.startActivity(i);
			} catch (final ActivityNotFoundException ignored) {
				
			}
		}
		// Returns false in every case, whether or not the dial screen opened.
		return false;
	}
}
