/*
 * Shows a list of Instagram accounts, each row with a profile picture and a title, using one row
 * type that has a left-to-right and a right-to-left layout. Tapping a row makes that item current
 * in its feed. It then opens the grid fragment for the item's id through the controller and
 * records a "user" item-view usage. This fragment neither changes its multi-pane display nor
 * provides feed navigation.
 */
package com.zalnovio.app.pages.instagram;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.Utils.Usages;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.generic.BaseAdapterFragment;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.pages.instagram.IInstagramController.InstagramFragmentType;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramFeedData;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramFeedItemData;

import java.util.HashMap;
import java.util.Map;

public class InstagramFollowListFragment extends
		BaseListFragment<IInstagramFeedData, IInstagramFeedItemData> {

	private final InstagramFragmentType mFragmentType;

	public InstagramFollowListFragment(IInstagramController controller, InstagramFragmentType fragmentType) {
		super(controller);
		this.mFragmentType = fragmentType;
	}

	@Override
	public void setMultiPaneDisplay(boolean isMultiPaneDisplay) {
		// Not changing anything here.
	}

	@Override
	public boolean shouldSendItemViewUsage() {
		// No default usage is sent on click for this fragment.
		return false;
	}

	/**
	 * In multi-pane mode the first item is not opened automatically; content opens only on a row
	 * tap.
	 */
	@Override
	protected boolean shouldOpenFirstOnMultiPane() {
		return false;
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		// There is a single row type, key 0, and the pair holds its left-to-right and
		// right-to-left layouts.
		HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
		layouts.put(0, new Pair<Integer, Integer>(R.layout.instagram_follow_list_ltr, 
				R.layout.instagram_follow_list_rtl));
		return layouts;
	}

	@Override
	public void processNewRowType(View row, int rowType) {
		// The holder is built once for each newly inflated row and stored under VIEW_HOLDER_TAG,
		// so bindRow can skip repeated findViewById lookups on recycled rows.
		InstagramBasicListViewHolder viewHolder = new InstagramBasicListViewHolder();
		viewHolder.mImage = (ImageView)row.findViewById(R.id.image);
		viewHolder.mTitle = (TextView)row.findViewById(R.id.title);
		row.setTag(VIEW_HOLDER_TAG, viewHolder);
	}

	@Override
	public void bindRow(View row, int rowType, IInstagramFeedItemData feedItemData,
			int index, ViewGroup parent) {
		InstagramBasicListViewHolder viewHolder = (InstagramBasicListViewHolder)row.getTag(VIEW_HOLDER_TAG);

		// A null item leaves the row's views as they were, so a recycled row keeps its earlier
		// picture and title.
		if (feedItemData != null) {
			Strings.setImageUrlToImageView(feedItemData.getProfilePictureUrl(), viewHolder.mImage);
			Strings.setTextToTextView(feedItemData.getTitle(), viewHolder.mTitle);
		}
	}

	@Override
	public void onItemClicked(int feedIndex, AdapterView<?> parent, View view, int index,
			long id) {
		// The tapped index is stored on the feed first, because the id below is read back as the
		// current feed item.
		IInstagramFeedData feedData = this.mController.getIPageData().getContent(feedIndex);
		feedData.setCurrentItemIndex(index);
		// The item comes from the controller's active feed rather than from feedData directly, so
		// it reflects whatever feed the controller reports as active.
		IInstagramFeedItemData currentFeedItem = this.mController.getActiveFeed().getCurrentFeedItem();
		String feedItemId = currentFeedItem.getId();
		((IInstagramController)mController).openInnerFragment(getActivity(), 
				InstagramFragmentType.GRID, feedData, feedItemId);
		Usages.sendItemViewUsage(feedItemId, true, "user", null);
	}

	@Override
	public BaseAdapterFragment.FeedNavigationController getFeedNavigation(int navigationType) {
		// The requested navigationType is ignored, and navigation is always requested as
		// FEED_NAVIGATION_NONE.
		return super.getFeedNavigation(IPageData.FEED_NAVIGATION_NONE);
	}

	private static class InstagramBasicListViewHolder {
		private TextView mTitle;
		private ImageView mImage;
	}
}
