/*
 * Contract for the live album page controller: the generic fragment-list controller plus a call
 * that handles an album picked by its list position.
 */
package com.zalnovio.app.pages.livealbum;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.livealbum.data.ILiveAlbumPageData;

public interface ILiveAlbumController extends IFragmentListController<ILiveAlbumPageData, ILiveAlbumPageData.ILiveAlbumFeedData>{
	public void onAlbumSelected(FragmentActivity activity, int position);
}
