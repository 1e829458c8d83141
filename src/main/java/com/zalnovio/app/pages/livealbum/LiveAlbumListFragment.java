/*
 * Lists the live album's albums by title and hands a tapped album to the controller. The titles
 * are copied from the controller's feed channels when the view is built, in channel order, so a
 * row's position is the same index the controller receives.
 */
package com.zalnovio.app.pages.livealbum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.data.IPageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The live album's albums; an album opens its photos.
 */
public class LiveAlbumListFragment extends ConduitFragment {

	private final LiveAlbumController mController;

	/**
	 * The controller supplies both the channels and the handling of a selection.
	 */
	public LiveAlbumListFragment(LiveAlbumController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView albums = (ListView) inflater.inflate(R.layout.live_album_list, container, false);
		// This list is filled once, so channels added later show only when the view is built
		// again.
		List<String> titles = new ArrayList<String>();
		for (IPageData.IPageContent.IChannel channel : mController.getFeedsChannels()) {
			titles.add(channel.getTitle());
		}
		albums.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.live_album_list_item, titles));
		albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mController.onAlbumSelected(getActivity(), position);
			}
		});
		LayoutApplier.getInstance().applyColors(albums);
		return albums;
	}
}
