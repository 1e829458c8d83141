/*
 * Declares the read-only view of an audio page. It is a feed whose header describes the show and
 * whose items are tracks with links, image, share info, index and id.
 */
package com.zalnovio.app.pages.audio.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

public interface IAudioPageData extends IPageData<IAudioPageData.IAudioFeedData> {

	interface IAudioFeedHeader {
		String getTitle();
		String getImageUrl();
		String getAuthor();
		String getDescription();
	}

	interface IAudioFeedItemData {
		String getTitle();
		String getDescription();
		String getLink();
		String getBuyLink();
		String getTrackImage();
		SocialInfo getSocialInfo();
		int getIndex();
		String getId();
	}

	interface IAudioFeedData extends IPageFeedData<IAudioFeedHeader, IAudioFeedItemData> {

	}

}
