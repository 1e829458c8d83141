/*
 * Shows the photos page's albums as a grid of tiles, each with the album's cover, title and photo
 * count. On tablets the grid goes into the feed stub of a right-to-left or left-to-right pane
 * layout. The cover and count arrive through each album's asynchronous image callback. A tag on
 * the tile keeps late callbacks from filling a tile that now shows another album. A tapped tile's
 * position goes to the controller as the album index.
 */
package com.zalnovio.app.pages.photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.photos.data.IPhotosPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The albums of a photos page as a grid of tiles (cover, name, number of photos); a tap opens the album.
 */
public class PhotosGridFragment extends ConduitFragment {

	private final IPhotosController mController;

	public PhotosGridFragment(IPhotosController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root;
		if (DeviceSettings.isTablet()) {
			// the album opens beside the grid, in the details pane of a feed list's layout
			root = inflater.inflate(Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.page_list_pane_view_rtl
					: R.layout.page_list_pane_view_ltr, container, false);
			ViewStub stub = (ViewStub) root.findViewById(R.id.feed_layout_stub);
			stub.setLayoutResource(R.layout.photos_albums_grid);
			stub.inflate();
		} else {
			root = inflater.inflate(R.layout.photos_albums_grid, container, false);
		}
		List<IPageData.IPageContent.IChannel> channels = mController.getFeedsChannels();
		// A null channel list becomes an empty one, so the grid shows no tiles.
		final List<IPageData.IPageContent.IChannel> albums = channels != null ? channels
				: new ArrayList<IPageData.IPageContent.IChannel>();
		GridView grid = (GridView) root.findViewById(R.id.albums_grid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return albums.size();
			}

			@Override
			public Object getItem(int position) {
				return albums.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View tile, ViewGroup parent) {
				if (tile == null) {
					// Colors are applied only to new tiles; recycled tiles already have them.
					tile = inflater.inflate(R.layout.photos_album_item, parent, false);
					LayoutApplier.getInstance().applyColors(tile);
				}
				// Channels are cast to IPhotoChannel, so this page's channels must be photo
				// channels.
				bindAlbum(tile, (IPhotosPageData.IPhotoChannel) albums.get(position));
				return tile;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mController.onPhotosAlbumSelected(getActivity(), position);
			}
		});
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	private void bindAlbum(final View tile, final IPhotosPageData.IPhotoChannel album) {
		final ImageView cover = (ImageView) tile.findViewById(R.id.image);
		final TextView count = (TextView) tile.findViewById(R.id.header_num_text);
		Utils.Strings.setTextToTextView(album.getTitle(), (TextView) tile.findViewById(R.id.title));
		// The album tag lets the callback below tell whether this tile still shows the album that
		// asked for the image.
		tile.setTag(R.id.view_holder, album);
		album.getImage(new IPageData.IPageContent.IChannel.ImageCallback() {
			@Override
			public void success(String[] urls) {
				// For example, a tile bound to album A may be scrolled and rebound to album B
				// before A's image arrives; it now has B's tag, so A's result is dropped.
				if (tile.getTag(R.id.view_holder) != album) {
					return;
				}
				if (urls != null && urls.length > 0) {
					// Only the first URL is used as the cover, with the photo placeholder icon
					// passed along.
					ImageLoader.getInstance().loadImage(cover, urls[0], Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
				}
				int total = album.getTotalPhotosNum();
				// A negative total leaves the count text as it was; otherwise the number is
				// localized and put into the translated count text.
				if (total >= 0) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("number", Injector.getInstance().inject(ILocalization.class).formatNumber(total));
					count.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString(
							"{$HtmlTextPhotosImagesCount}", null, params));
				}
			}
		});
	}
}
