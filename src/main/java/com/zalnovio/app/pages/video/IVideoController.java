package com.zalnovio.app.pages.video;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.generic.IFragmentListController;
import com.zalnovio.app.pages.video.data.IVideoPageData;

public interface IVideoController extends IFragmentListController<IVideoPageData, IVideoPageData.IVideoFeedData> {
	/** Makes that channel the active feed and shows its videos */
	void onVideoFeedSelected(FragmentActivity activity, int position);

	/** Shows the video at that position of the active feed */
	void onVideoItemSelected(FragmentActivity activity, int position);
}
