/*
 * Shows an album's tracks as a list through the hooks of BaseListFragment. There is one header
 * type and one row type, and each maps to a pair of layouts (LTR, RTL). The header gets the album
 * image, title and author. A holder for each new row view is built in processNewRowType and stored
 * under a tag id, and bindRow reads it back for every bind. A row click records the position and
 * hands it to the controller. Attach and detach send the same lock broadcast pair as the details
 * page.
 */
package com.zalnovio.app.pages.audio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.audio.data.IAudioPageData.IAudioFeedData;
import com.zalnovio.app.pages.audio.data.IAudioPageData.IAudioFeedHeader;
import com.zalnovio.app.pages.audio.data.IAudioPageData.IAudioFeedItemData;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class AudioTracksListFragment extends
		BaseListFragment<IAudioFeedData, IAudioFeedItemData> {

	public AudioTracksListFragment(IAudioController controller) {
		super(controller);
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
		// Key 0 is the only header type. The pair holds the LTR layout first and the RTL layout
		// second.
		Map<Integer, Pair<Integer, Integer>> headerMap = new HashMap<Integer, Pair<Integer, Integer>>();
		headerMap.put(0, new Pair<Integer, Integer>(
				R.layout.audio_page_tracks_list_header, 
				R.layout.audio_page_tracks_list_header_rtl));
		return headerMap;
	}
	
	@Override
	public int getHeaderType(IAudioFeedData feedData) {
		// Always 0, which matches the only key in the header map.
		return 0;
	}
	
	@Override
	public boolean bindHeaderView(View header, IAudioFeedData feedData, int headerType) {
		AQuery headerAq = new AQuery(header);
		IAudioFeedHeader headerData = feedData.getHeader();
		ImageLoader.getInstance().loadImage(
				headerAq.find(R.id.audio_page_list_header_image).getImageView(), 
				headerData.getImageUrl(), 
				R.drawable.audio_track_default_cover);
		// A blank author makes the view invisible rather than gone, so it still takes up its space
		// in the header.
		if (Utils.Strings.isBlankString(headerData.getAuthor()))
			headerAq.find(R.id.audio_page_list_header_author).invisible();
		else
			headerAq.find(R.id.audio_page_list_header_author).text(headerData.getAuthor()).visible();
		headerAq.find(R.id.audio_page_list_header_title).text(headerData.getTitle());
		return false;
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		Map<Integer, Pair<Integer, Integer>> layoutsMap = new HashMap<Integer, Pair<Integer, Integer>>();
		layoutsMap.put(0, new Pair<Integer, Integer>(
				R.layout.audio_page_list_item, 
				R.layout.audio_page_list_item_rtl));
		return layoutsMap;
	}

	@Override
	public void processNewRowType(View rowView, int rowType) {
		AudioTrackViewHolder viewHolder = new AudioTrackViewHolder();
		viewHolder.titleTv = (TextView) rowView.findViewById(R.id.audio_page_list_item_track_name);
		viewHolder.buyButtonTv = (TextView) rowView.findViewById(R.id.audio_page_list_item_buy_button);
		// The holder is keyed by a resource id, which leaves the view's plain tag free.
		rowView.setTag(R.id.audio_page_tracks_list_item_root, viewHolder);
	}

	@Override
	public void bindRow(View rowView, int rowType, IAudioFeedItemData object,
			int position, ViewGroup viewGroup) {
		// This relies on processNewRowType having run for this row view, otherwise the cast gets
		// null.
		AudioTrackViewHolder viewHolder = (AudioTrackViewHolder) rowView.getTag(R.id.audio_page_tracks_list_item_root);
		viewHolder.titleTv.setText(object.getTitle());
		
		// Declared final so the click listener below can capture it.
		final String buyLink = object.getBuyLink();
		// Row views can be recycled, so both branches set visibility. visible() restores a button
		// that an earlier bind hid with GONE.
		if (!Utils.Strings.isBlankString(buyLink)) {
			AQuery buyBtnAq = new AQuery(viewHolder.buyButtonTv);
			buyBtnAq
				.text(getFeedTranslatedString("HtmlTextPurchaseItemBuy", null))
				.visible()
				.clicked(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent openLinkIntent =
							new Intent(Intent.ACTION_VIEW,
									Uri.parse(buyLink));
					// Opens the buy link with ACTION_VIEW, handled by whatever activity resolves
					// the URI.
					startActivity(openLinkIntent);
				}
				
			});;
			
		}
		else
			viewHolder.buyButtonTv.setVisibility(View.GONE);
	}

	@Override
	public void onItemClicked(int feedIndex, AdapterView<?> adapterView, View view, int position,
			long itemId) {
		// A negative position is clamped, so -1 becomes 0 before it is stored and passed on.
		if (position < 0)
			position = 0;
		// The selection is stored only when the base class has allocated the array; the controller
		// is notified in either case.
		if (mSelectedItemPosition != null)
			mSelectedItemPosition[feedIndex] = position;
		((IAudioController) mController).onItemClicked(getActivity(), position, true);
	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent lock = new Intent("como.audio.display.lock");
        lock.putExtra("como.audio.display.lock.on", true);
        activity.sendBroadcast(lock);
    }

    @Override
    public void onDetach() {
        Intent lock = new Intent("como.audio.display.lock");
        lock.putExtra("como.audio.display.lock.on", false);
        getActivity().sendBroadcast(lock);
        super.onDetach();
    }
	
	/**
	 * Caches the two row views so bindRow avoids repeated findViewById calls.
	 */
	private static class AudioTrackViewHolder {
		
		TextView titleTv;
		TextView buyButtonTv;
		
	}
}
