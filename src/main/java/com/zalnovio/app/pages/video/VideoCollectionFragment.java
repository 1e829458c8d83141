/*
 * A BaseCollectionFragment subclass that draws every video with a single row type.
 * processNewRowType builds a view holder once per new row view and tags the view with it, and
 * bindRow reads the holder back to fill image, duration, title and view count. A list tap goes to
 * the controller's onVideoItemSelected with the tapped position.
 */
package com.zalnovio.app.pages.video;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.generic.BaseCollectionFragment;
import com.zalnovio.app.pages.video.data.IVideoPageData.IVideoFeedData;
import com.zalnovio.app.pages.video.data.IVideoPageData.IVideoFeedItemData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.TwoWayGridView.TwoWayAdapterView;

import java.util.HashMap;
import java.util.Map;

/**
 * The videos of the active channel: a row for each (thumbnail with its duration, title, views).
 * On a phone the page's channels are switched by the feed navigation; on a tablet the channel was picked
 * in the channels overview.
 */
public class VideoCollectionFragment extends BaseCollectionFragment<IVideoFeedData, IVideoFeedItemData> {

	public VideoCollectionFragment(IVideoController controller) {
		super(controller);
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		// One row type, 0, mapped to the pair video_collection_item and video_collection_item_rtl;
		// getRowType returns 0 for every item.
		Map<Integer, Pair<Integer, Integer>> map = new HashMap<Integer, Pair<Integer, Integer>>();
		map.put(0, new Pair<Integer, Integer>(R.layout.video_collection_item, R.layout.video_collection_item_rtl));
		return map;
	}

	@Override
	public int getRowType(IVideoFeedItemData item, int position) {
		return 0;
	}

	@Override
	public void processNewRowType(View view, int type) {
		// Looks up the four child views once and keeps them under VIEW_HOLDER_TAG, so bindRow
		// needs no view lookups.
		VideoViewHolder holder = new VideoViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.duration = (TextView) view.findViewById(R.id.duration);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.count = (TextView) view.findViewById(R.id.count);
		view.setTag(VIEW_HOLDER_TAG, holder);
		addRoundEdges((ViewGroup) view);
	}

	@Override
	public void bindRow(View view, int type, IVideoFeedItemData item, int position, ViewGroup parent) {
		VideoViewHolder holder = (VideoViewHolder) view.getTag(VIEW_HOLDER_TAG);
		// Sizes come from the base class fields and are applied on every bind, so recycled rows
		// keep the same height.
		view.setMinimumHeight(mHeight);
		holder.image.getLayoutParams().height = mParamsHeight;
		// The placeholder is set first, so a recycled row does not keep the previous video's
		// thumbnail, and it stays when the image URL is blank.
		holder.image.setImageBitmap(Utils.UI.VIDEO_PLACEHOLDER_ICON);
		if (!Utils.Strings.isBlankString(item.getVideoImage())) {
			ImageLoader.getInstance().loadImage(holder.image, item.getVideoImage(), Utils.UI.VIDEO_PLACEHOLDER_ICON, 0);
		}
		setValueIfNotEmpty(holder.duration, item.getVideoDuration());
		setValueIfNotEmpty(holder.title, item.getVideoTitle());
		String count = null;
		// Only a negative count skips the text: count stays null and is passed on as null, while 0
		// views still produces a line.
		if (item.getNumberOfViews() >= 0) {
			HashMap<String, String> translations = new HashMap<String, String>();
			// The localized number fills the "number" placeholder of the HtmlTextYoutubeViewsCount
			// string.
			translations.put("number", Injector.getInstance().inject(ILocalization.class).formatNumber(item.getNumberOfViews()));
			count = getFeedTranslatedString("HtmlTextYoutubeViewsCount", translations);
		}
		setValueIfNotEmpty(holder.count, count);
	}

	@Override
	public void onItemClicked(int feedIndex, AdapterView<?> parent, View view, int position, long id) {
		((IVideoController) mController).onVideoItemSelected(getActivity(), position);
	}

	/**
	 * Taps from a TwoWayAdapterView do nothing in this fragment.
	 */
	@Override
	public void onItemClicked(int feedIndex, TwoWayAdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected boolean shouldOpenFirstOnMultiPane() {
		// the details replace the list, so nothing opens until a video is picked
		return false;
	}

	/**
	 * A row's child views, created in processNewRowType and read back in bindRow.
	 */
	private static class VideoViewHolder {
		ImageView image;
		TextView duration;
		TextView title;
		TextView count;
	}
}
