/*
 * Shows the photos of one live album as list rows through BaseListFragment: its one row type maps
 * to the photo layout, and each row is filled with the photo's title and image. The controller is
 * only handed on to the base class.
 */
package com.zalnovio.app.pages.livealbum;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.pages.livealbum.data.ILiveAlbumPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The photos of the selected album.
 */
public class LiveAlbumDetailsFragment extends BaseListFragment<ILiveAlbumPageData.ILiveAlbumFeedData, ILiveAlbumPageData.ILiveAlbumFeedItemData> {

	public LiveAlbumDetailsFragment(LiveAlbumController controller) {
		super(controller);
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		// There is one row type, key 0, and both places of the pair hold the same photo layout, so
		// every photo row looks alike.
		Map<Integer, Pair<Integer, Integer>> rowTypes = new HashMap<Integer, Pair<Integer, Integer>>();
		rowTypes.put(0, new Pair<Integer, Integer>(R.layout.live_album_photo_item, R.layout.live_album_photo_item));
		return rowTypes;
	}

	@Override
	public void processNewRowType(View rowView, int rowType) {
	}

	@Override
	public void bindRow(View rowView, int rowType, ILiveAlbumPageData.ILiveAlbumFeedItemData photo, int position, ViewGroup parent) {
		((TextView) rowView.findViewById(R.id.live_album_photo_title)).setText(photo.getTitle());
		// Rows can be reused, so both the title and the image are set again on every bind.
		ImageLoader.getInstance().loadImage((ImageView) rowView.findViewById(R.id.live_album_photo_image), photo.getImageUrl());
	}
}
