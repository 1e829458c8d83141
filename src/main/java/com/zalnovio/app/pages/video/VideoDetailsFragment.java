/*
 * Shows one video from the controller's active feed at the top: its image, title, linked
 * description and a details line. Below it, the base adapter fragment renders a grid of the feed's
 * items, bound by bindRow. The shown item is taken from the active feed's current index when the
 * view is created. Tapping a grid item updates that index and rebinds the top section in place.
 * The layout resource depends on a multipane resource flag and on mIsRTL, and setConfiguration
 * rearranges the views per orientation. A share action is registered with the page environment
 * while the shown item has social info and removed otherwise.
 */
package com.zalnovio.app.pages.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.LinkedText;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.generic.BaseAdapterFragment;
import com.zalnovio.app.pages.twitter.TwitterUtils;
import com.zalnovio.app.pages.video.data.IVideoPageData.IVideoFeedData;
import com.zalnovio.app.pages.video.data.IVideoPageData.IVideoFeedItemData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.CheckedFrameLayout;
import com.zalnovio.app.views.CheckedLinearLayout;
import com.zalnovio.app.views.CheckedRelativeLayout;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.TwoWayGridView.TwoWayAdapterView;
import com.zalnovio.app.views.TwoWayGridView.TwoWayGridView;

import java.util.HashMap;
import java.util.Map;

public class VideoDetailsFragment extends BaseAdapterFragment<IVideoFeedData, IVideoFeedItemData> {
	
	private ImageView mVideoImage;
	private TextView mVideoTitle;
	private EllipsizingTextView mVideoDescription;
	private TextView mVideoDetails;
	
	private IVideoController mController;
	/**
	 * Item shown in the top section. It is replaced by setActiveVideoItem, and the image click
	 * listener reads it at tap time, so a tap always uses the latest selection.
	 */
	private IVideoFeedItemData mVideoItemData;
	
	/**
	 * Set in getLayoutRes from R.bool.isMultipane. onCreateView, onViewCreated, buildActions and
	 * setConfiguration branch on it, so it is only meaningful after getLayoutRes has run.
	 */
	private boolean mIsMulti;
	
	public VideoDetailsFragment(IVideoController controller) {
		super(controller);
		mController = controller;
	}

	@Override
	protected int getLayoutRes() {
		// Four layouts: tablet or phone from the multipane flag, each with an RTL variant chosen
		// by the inherited mIsRTL.
		mIsMulti = getResources().getBoolean(R.bool.isMultipane);
		if (mIsMulti)
			if (mIsRTL)
				return R.layout.video_details_fragment_tablet_rtl;
			else
				return R.layout.video_details_fragment_tablet;
		else
			if (mIsRTL)
				return R.layout.video_details_fragment_rtl;
			else
				return R.layout.video_details_fragment;
	}

	@Override
	protected int getStubId() {
		return R.layout.feed_display_grid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the chosen layout. The top-section views are then looked up
		// inside R.id.video, so every layout variant must contain that container with these child
		// ids.
		View root = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup videoLinearLayout = (ViewGroup) root.findViewById(R.id.video);
		mVideoImage = (ImageView) videoLinearLayout.findViewById(R.id.image);
		mVideoTitle = (TextView) videoLinearLayout.findViewById(R.id.title);
		mVideoDescription = (EllipsizingTextView) videoLinearLayout.findViewById(R.id.description);
		mVideoDetails = (TextView) videoLinearLayout.findViewById(R.id.count_time_video_details);
		
		// VideoController sets the current index before creating this fragment, so this shows the
		// item the user picked.
		setActiveVideoItem(mController.getActiveFeed().getCurrentItemIndex());
		// Colors are applied only in the single-pane layout.
		if (!mIsMulti) {
			LayoutApplier.getInstance().applyColors(root);
		}
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getView() is already set when onViewCreated runs, so setConfiguration can apply the
		// orientation layout here. The grid selection marks the shown item.
		if (mIsMulti) {
			TwoWayGridView gridView = (TwoWayGridView) view.findViewById(R.id.adapter_view);
			gridView.setSelection(mController.getActiveFeed().getCurrentItemIndex());
			Configuration config = getResources().getConfiguration();
			setConfiguration(config);
			// The "more from" heading template gets its "title" placeholder filled with the active
			// feed's title.
			HashMap<String, String> translations = new HashMap<String, String>();
			translations.put("title", mController.getActiveFeed().getTitle());
			TextView moreFrom = (TextView) view.findViewById(R.id.more_text);
			moreFrom.setText(getFeedTranslatedString("HtmlTextVideoMoreFromChannelTitle", translations));
		}
	}
	
	/**
	 * Rebinds the top section to the given index of the active feed. It is called on view creation
	 * and on each grid tap, and it also adds or removes the share action so the toolbar matches
	 * the new item.
	 */
	private void setActiveVideoItem(final int index) {
		IVideoFeedData videoData = mController.getActiveFeed();
		mVideoItemData = videoData.getFeedItem(index);
		
		// A blank image URL skips the loader and shows the placeholder bitmap directly.
		if (!Utils.Strings.isBlankString(mVideoItemData.getVideoImage())){
			ImageLoader.getInstance().loadImage(mVideoImage, mVideoItemData.getVideoImage(), Utils.UI.VIDEO_PLACEHOLDER_ICON, 0);
		} else {
			mVideoImage.setImageBitmap(Utils.UI.VIDEO_PLACEHOLDER_ICON);
		}
		
		mVideoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank video URL makes the tap do nothing; otherwise the URL is sent out as an
				// ACTION_VIEW intent.
				if (!Utils.Strings.isBlankString(mVideoItemData.getVideoUrl())) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mVideoItemData.getVideoUrl()));
					startActivity(i);
				}
				
			}
		});
		
		setValueIfNotEmpty(mVideoTitle, mVideoItemData.getVideoTitle());
		TwitterUtils.setTextLinks(mVideoDescription, mVideoItemData.getVideoDescription(), new VideoDetailsLinkedText(), mVideoDescription.getRootView());
		
		String details = null;
		// A video time of 0 means no time text, so the details line starts with the uploader or
		// the view count instead.
		if (mVideoItemData.getVideoTime() != 0) {
			details = Utils.DateTime.toTimeAgo(mVideoItemData.getVideoTime(), getFeedOverrideTranslation());
		}
		
		// The details line is built as time-ago, a space, the author text, " • ", then the views
		// text, dropping missing parts. For example, with time 0, no uploader and a count of 5, it
		// is just the views text; with all three present it has every part.
		HashMap<String, String> translations = new HashMap<String, String>();
		String videoDetails = mVideoItemData.getVideoUploader();
		if (!Utils.Strings.isBlankString(videoDetails)){
			translations.put("author", videoDetails);
			videoDetails = getFeedTranslatedString("HtmlTextVideoByAuthor", translations);
			if (details != null) {
				details += " " + videoDetails;
			} else {
				details = videoDetails;
			}
			
		}
		
		// Negative view counts are left out, while 0 is still shown. The map is cleared so the
		// "author" entry does not carry into the views template.
		if (mVideoItemData.getNumberOfViews() >= 0) {
			translations.clear();
			translations.put("number", Injector.getInstance().inject(ILocalization.class).formatNumber(mVideoItemData.getNumberOfViews()));
			videoDetails = getFeedTranslatedString("HtmlTextYoutubeViewsCount", translations);
			if (details == null) {
				details = videoDetails;
			} else {
				details += " \u2022 " + videoDetails;
			}
		}
		setValueIfNotEmpty(mVideoDetails, details);
		
		// Each rebind replaces or removes the share action, so the action never refers to a
		// previously shown item's social info.
		if (mVideoItemData.getSocialInfo() != null) {
			final SocialInfo info = mVideoItemData.getSocialInfo();
			Injector.getInstance()
			.inject(IPageEnvironment.class)
			.addAction(
					new IPageEnvironment.Action.Builder().setActionResponder(
							new IPageEnvironment.Action.ActionResponder() {
								@Override
								public void onActionPressed(IPageEnvironment.Action action) {
									Utils.UI.openShareIntent(info, null, getActivity(), getFeedOverrideTranslation(), mVideoItemData.getId());
								}
							}).setActionTitle("HtmlTextShareButtonText", getFeedOverrideTranslation())
							.setActionIcon(R.drawable.ic_action_share).setActionId(IPageEnvironment.Action.ACTION_SHARE).setActionPriority(4)
							.build());
		} else {
			Injector.getInstance().inject(IPageEnvironment.class).removeAction(IPageEnvironment.Action.ACTION_SHARE);
		}
	}
	
	@Override
	protected void buildActions(IPageEnvironment env) {
		super.buildActions(env);
		
		if (!mIsMulti)
			env.emptyActions();
		
		
		if (mVideoItemData == null || mVideoItemData.getSocialInfo() == null) {
			return;
		}
		final SocialInfo info = mVideoItemData.getSocialInfo();
		Injector.getInstance()
		.inject(IPageEnvironment.class)
		.addAction(
				new IPageEnvironment.Action.Builder().setActionResponder(
						new IPageEnvironment.Action.ActionResponder() {
							@Override
							public void onActionPressed(IPageEnvironment.Action action) {
								Utils.UI.openShareIntent(info, null, getActivity(), getFeedOverrideTranslation(), mVideoItemData.getId());
							}
						}).setActionTitle("HtmlTextShareButtonText", getFeedOverrideTranslation())
						.setActionIcon(R.drawable.ic_action_share).setActionId(IPageEnvironment.Action.ACTION_SHARE).setActionPriority(4)
						.build());
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		HashMap<Integer, Pair<Integer, Integer>> map = new HashMap<Integer, Pair<Integer,Integer>>();
		map.put(0, new Pair<Integer, Integer>(R.layout.video_details_page_grid_item, R.layout.video_details_page_grid_item_rtl));
		return map;
	}

	@Override
	public void processNewRowType(View view, int viewType) {
		// Child views are cached once per inflated row under VIEW_HOLDER_TAG, so bindRow reads
		// them from the tag instead of searching again.
		VideoDetailsHolder holder = new VideoDetailsHolder();
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.count = (TextView) view.findViewById(R.id.count);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.description = (TextView) view.findViewById(R.id.description);
		holder.videoDuration = (TextView) view.findViewById(R.id.duration);
		holder.mQuery = new AQuery(view);
		view.setTag(VIEW_HOLDER_TAG, holder);
	}

	@Override
	public void bindRow(View view, int itemType, IVideoFeedItemData data, int position, ViewGroup parent) {
		// Rows can be rebound, so sizes, padding, visibility and texts are set on every bind for
		// the current orientation.
		VideoDetailsHolder holder = (VideoDetailsHolder) view.getTag(VIEW_HOLDER_TAG);
		if (!Utils.Strings.isBlankString(data.getVideoImage())){
			ImageLoader.getInstance().loadImage(holder.image, data.getVideoImage(), Utils.UI.VIDEO_PLACEHOLDER_ICON, 0);
		}
		setValueIfNotEmpty(holder.title, data.getVideoTitle());
		
		android.content.res.Configuration config = getResources().getConfiguration();
		CheckedLinearLayout itemLayout = (CheckedLinearLayout) view.findViewById(R.id.video_list_item_root);
		CheckedFrameLayout paddingLayout = (CheckedFrameLayout) view.findViewById(R.id.video_list_item_padding_layout);
		// 12 dp in pixels, used as the side padding next to each item.
		int padding = Utils.UI.convertDpToPx(12);
		ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
		CheckedFrameLayout imageContainer = (CheckedFrameLayout) view.findViewById(R.id.image_container);
		ViewGroup.LayoutParams imageContainerParams = imageContainer.getLayoutParams();
		TextView videoDescription = (TextView) view.findViewById(R.id.description);
		LinearLayout.LayoutParams videoDescriptionsParams = (LinearLayout.LayoutParams) videoDescription.getLayoutParams();
		View countTimeDeviderView = view.findViewById(R.id.count_time_devider);
		CheckedLinearLayout textContainer = (CheckedLinearLayout) view.findViewById(R.id.text_container);
		// Portrait gives a vertical card: 241×262 dp overall with a 241×136 dp image, and the
		// description, time and divider are shown. Landscape gives a horizontal row: full width
		// and 78 dp tall with a 140×78 dp image, and the description, time and divider are hidden.
		// Any other orientation value leaves these settings unchanged.
		switch (config.orientation) {
		case android.content.res.Configuration.ORIENTATION_PORTRAIT:
			if (mIsRTL){
				// bringChildToFront moves the child to the end of the LinearLayout's order, so in
				// RTL the text container is laid out last.
				itemLayout.bringChildToFront(textContainer);
				paddingLayout.setPadding(0, 0, padding, 0);
			} else {
				paddingLayout.setPadding(padding, 0, 0, 0);
			}
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			params.height = Utils.UI.convertDpToPx(262); 
			params.width = Utils.UI.convertDpToPx(241); 
			imageContainerParams.height = Utils.UI.convertDpToPx(136);
			imageContainerParams.width = Utils.UI.convertDpToPx(241);
			videoDescriptionsParams.setMargins(0, 0, 0, Utils.UI.convertDpToPx(9));
			holder.description.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			// The time text is prefixed with a middle dot so it reads as a continuation of the
			// view count.
			setValueIfNotEmpty(holder.time, "\u00B7  " + Utils.DateTime.toTimeAgo(data.getVideoTime(), getFeedOverrideTranslation()));
			setValueIfNotEmpty(holder.description, data.getVideoDescription());
			countTimeDeviderView.setVisibility(View.VISIBLE);
			break;
		case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
			if (mIsRTL)
				itemLayout.bringChildToFront(imageContainer);
			paddingLayout.setPadding(padding, 0, padding, padding);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			// 78 dp is converted with TypedValue against this fragment's display metrics.
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics()); // DP
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			imageContainerParams.height =  Utils.UI.convertDpToPx(78);
			imageContainerParams.width = Utils.UI.convertDpToPx(140);
			videoDescriptionsParams.setMargins(0, Utils.UI.convertDpToPx(5), 0, 0);
			holder.description.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			countTimeDeviderView.setVisibility(View.GONE);
			break;
		}
		String count = null;
		// With a negative view count, count stays null.
		if (data.getNumberOfViews() >= 0) {
			HashMap<String, String> translations = new HashMap<String, String>();
			translations.put("number", Injector.getInstance().inject(ILocalization.class).formatNumber(data.getNumberOfViews()));
			count = getFeedTranslatedString("HtmlTextYoutubeViewsCount", translations);
		}
		setValueIfNotEmpty(holder.count, count);
		
		setValueIfNotEmpty(holder.title, data.getVideoTitle());
		setValueIfNotEmpty(holder.videoDuration, data.getVideoDuration());
	}

	@Override
	public void onItemClicked(int feedIndex, AdapterView<?> parent, View view, int position, long id) {}

	@Override
	public void onItemClicked(int feedIndex, TwoWayAdapterView<?> parent,
			View view, int position, long id) {
		// The active feed's index and the top section are updated in place; no new fragment is
		// opened.
		mController.getActiveFeed().setCurrentItemIndex(position);
		setActiveVideoItem(position);
	}

		
	/**
	 * Per-row view cache filled by processNewRowType and read by bindRow.
	 */
	public static class VideoDetailsHolder {
		ImageView image;
		TextView title;
		TextView count;
		TextView time;
		TextView description;
		TextView videoDuration;
		AQuery mQuery;
	}
	
	/**
	 * Description links open in the in-app browser, passing the active feed's current item id.
	 * newInstance returns this subclass, so every copy keeps the same click behaviour.
	 */
	private class VideoDetailsLinkedText extends LinkedText {

		@Override
		public void onClick(View widget) {
			Utils.Navigation.openInternalBrowser(getActivity(), mLink, true, null, mController.getActiveFeed().getCurrentFeedItem().getId());
		}
	
		@Override
		public LinkedText newInstance() {
			return new VideoDetailsLinkedText();
		}
		
	}

	@Override
	public void setConfiguration(Configuration newConfig) {
		View view = getView();
		if (view != null){
			if (mIsMulti) {
				// videoDetailsMoreContainer and moreLayoutView are both the R.id.more view.
				CheckedRelativeLayout videoDetailsMoreContainer =(CheckedRelativeLayout) view.findViewById(R.id.more);
				ScrollView scrollViewVideoDetailsView = (ScrollView) view.findViewById(R.id.scroll_view_video_details);
				View videoDetailsDeviderHorizontalView = view.findViewById(R.id.video_details_devider_horizontal);
				CheckedRelativeLayout moreLayoutView = (CheckedRelativeLayout) view.findViewById(R.id.more);
				
				CheckedLinearLayout mainLayout = (CheckedLinearLayout) view.findViewById(R.id.main_video_details);
				LinearLayout.LayoutParams moreLayoutParams = (LinearLayout.LayoutParams) videoDetailsMoreContainer.getLayoutParams();
				TwoWayGridView mGrid = (TwoWayGridView) view.findViewById(R.id.adapter_view);
				// Stays 0 and is used as the bottom padding in landscape.
				int padding = 0;
				mGrid.setPadding(0, 0, 0, 0);
				View horizontalDivider = view.findViewById(R.id.video_details_devider_horizontal);
				View verticalDivider = view.findViewById(R.id.video_details_devider_vertical);
				View countTimeVideoDetailsLayout = view.findViewById(R.id.count_time_video_details);
				LinearLayout.LayoutParams countTimeVideoDetailsParams = (LinearLayout.LayoutParams) countTimeVideoDetailsLayout.getLayoutParams();
				FrameLayout moreTextLayout = (FrameLayout) view.findViewById(R.id.more_text_container);
				RelativeLayout.LayoutParams moreTextLayoutParams = (RelativeLayout.LayoutParams) moreTextLayout.getLayoutParams();
				switch (newConfig.orientation){
				case android.content.res.Configuration.ORIENTATION_PORTRAIT:
					if (mIsRTL){
						// The three children were fetched into locals beforehand, so they can be
						// re-added after the layout is emptied. In RTL portrait the details come
						// first.
						mainLayout.removeAllViewsInLayout();
						mainLayout.addView(scrollViewVideoDetailsView, 0);
						mainLayout.addView(videoDetailsDeviderHorizontalView, 1);
						mainLayout.addView(moreLayoutView, 2);
						moreTextLayoutParams.setMargins(0, 0, Utils.UI.convertDpToPx(12), Utils.UI.convertDpToPx(4));
						
					} else {
						moreTextLayoutParams.setMargins(Utils.UI.convertDpToPx(12), 0, 0, Utils.UI.convertDpToPx(4));
					}
					mainLayout.setOrientation(LinearLayout.VERTICAL);
					mainLayout.setPadding(0, 0, 0, Utils.UI.convertDpToPx(12));
					moreLayoutParams.setMargins(0, 0 , 0, 0);
					mGrid.setScrollDirectionPortrait(1);
					mGrid.setNumRows(1);
					horizontalDivider.setVisibility(View.VISIBLE);
					verticalDivider.setVisibility(View.GONE);
					countTimeVideoDetailsParams.setMargins(0, 0, 0, Utils.UI.convertDpToPx(8));
					break;
				case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
					mGrid.setVerticalFadingEdgeEnabled(true);
					if (mIsRTL){
						mainLayout.removeAllViewsInLayout();
						// In RTL landscape the order is reversed so the "more" section comes
						// first.
						mainLayout.addView(moreLayoutView, 0);
						mainLayout.addView(videoDetailsDeviderHorizontalView, 1);
						mainLayout.addView(scrollViewVideoDetailsView, 2);
						moreTextLayoutParams.setMargins(0, Utils.UI.convertDpToPx(4), Utils.UI.convertDpToPx(12), Utils.UI.convertDpToPx(6));
					} else {
						moreTextLayoutParams.setMargins(Utils.UI.convertDpToPx(12), Utils.UI.convertDpToPx(4), 0, Utils.UI.convertDpToPx(6));
					}
					mGrid.setScrollDirectionLandscape(0);
					mGrid.setNumColumns(1);
					horizontalDivider.setVisibility(View.GONE);
					verticalDivider.setVisibility(View.VISIBLE);
					mainLayout.setOrientation(LinearLayout.HORIZONTAL);
					mainLayout.setPadding(0, 0, 0, padding);
					moreLayoutParams.setMargins(0, Utils.UI.convertDpToPx(1) , 0, 0);
					countTimeVideoDetailsParams.setMargins(0, 0, 0, Utils.UI.convertDpToPx(2));
					break;
				}
			} else {
				ImageView videoImage = (ImageView) view.findViewById(R.id.image);
				ViewGroup.LayoutParams videoImageParams = videoImage.getLayoutParams();
				View timeViewsLayout = view.findViewById(R.id.count_time_video_details);
				LinearLayout.LayoutParams timeViewLayoutParams = (LinearLayout.LayoutParams) timeViewsLayout.getLayoutParams();
				switch(newConfig.orientation){
					case Configuration.ORIENTATION_PORTRAIT:
						videoImageParams.height = Utils.UI.convertDpToPx(165);
						timeViewLayoutParams.setMargins(0, Utils.UI.convertDpToPx(1), 0, Utils.UI.convertDpToPx(3));
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
						videoImageParams.height = Utils.UI.convertDpToPx(135);
						timeViewLayoutParams.setMargins(0, Utils.UI.convertDpToPx(1), 0, Utils.UI.convertDpToPx(3));
						break;
				}
			}
			
		}
	}
	
	@Override
	public FeedNavigationController getFeedNavigation(int navigationType) {
		// Whatever type is requested, the base class is given FEED_NAVIGATION_NONE.
		return super.getFeedNavigation(IPageData.FEED_NAVIGATION_NONE);
	}
	
	@Override
	protected boolean shouldHaveOverlay() {
		return true;
	}
	
	@Override
	protected boolean shouldOverrideOverlay() {
		return false;
	}
}
