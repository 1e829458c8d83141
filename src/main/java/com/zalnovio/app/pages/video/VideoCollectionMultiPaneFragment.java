/*
 * Shows a grid with one cell per channel from the controller's getFeedsChannels, each cell a title
 * over a row of thumbnails that the channel hands back through a callback. Cells are recycled, so
 * each bound cell tags its image row with its channel. The callback fills a row only while it
 * still carries that tag and is still empty. A tap passes the cell's position to the controller's
 * onVideoFeedSelected, so the grid's order must match the controller's channel list.
 */
package com.zalnovio.app.pages.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.data.IPageData.IPageContent.IChannel;
import com.zalnovio.app.utils.ImageLoader;

/**
 * The tablet's overview of a video page's channels: each channel's title above up to six of its thumbnails.
 * Picking one shows its videos.
 */
public class VideoCollectionMultiPaneFragment extends ConduitFragment {

	/**
	 * Supplies both the channel list and the selection handler, and is used for as long as the
	 * fragment lives.
	 */
	private IVideoController mController;

	public VideoCollectionMultiPaneFragment(IVideoController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.video_channels, container, false);
		GridView grid = (GridView) root.findViewById(R.id.video_channels_grid);
		// Resource id 0 is never used, because getView inflates its own cell layout.
		grid.setAdapter(new ArrayAdapter<IChannel>(getActivity(), 0, mController.getFeedsChannels()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.video_channel_item, parent, false);
					// Colors are applied only when a cell is first inflated; a recycled cell keeps
					// them.
					LayoutApplier.getInstance().applyColors(convertView);
				}
				IChannel channel = getItem(position);
				((TextView) convertView.findViewById(R.id.title)).setText(channel.getTitle());
				final LinearLayout images = (LinearLayout) convertView.findViewById(R.id.video_channel_images);
				// The tag records which channel the row now belongs to, so an answer arriving
				// after the cell was rebound can be told apart.
				images.setTag(channel);
				// Clearing the old thumbnails makes a recycled cell start empty, which the
				// callback's child-count check relies on.
				images.removeAllViews();
				final IChannel shown = channel;
				channel.getImage(new IChannel.ImageCallback() {
					@Override
					public void success(String[] urls) {
						// Drops the answer when the row was rebound to another channel meanwhile
						// (the tag is no longer the same object), or when the row already holds
						// thumbnails, e.g. when a second request for the same channel answers too.
						if (urls == null || images.getTag() != shown || images.getChildCount() > 0) {
							return;
						}
						for (String url : urls) {
							ImageView image = new ImageView(images.getContext());
							image.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// Width 0 with weight 1 gives each thumbnail an equal share of the
							// row: three urls make three equal thirds.
							images.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
							ImageLoader.getInstance().loadImage(image, url, null, 0);
						}
					}
				});
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list that was handed to the adapter.
				mController.onVideoFeedSelected(getActivity(), position);
			}
		});
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}
}
