/*
 * Controller contract for the audio page: the generic list-controller operations plus album
 * selection and handing player tracks over.
 */
package com.zalnovio.app.pages.audio;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.audioplayer.AudioService;
import com.zalnovio.app.pages.audio.data.IAudioPageData;
import com.zalnovio.app.pages.generic.IFragmentListController;

public interface IAudioController extends IFragmentListController<IAudioPageData, IAudioPageData.IAudioFeedData> {

	void onAlbumSelected(FragmentActivity fragmentActivity, int selectedAlbum);

	void setTracks(AudioService.Track[] tracks);
	
}
