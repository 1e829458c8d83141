/*
 * Shows one Instagram user's photos as a grid of square tiles under a profile header.
 * bindHeaderView fills the header with the name, the picture and the photo, follower and following
 * counts, each count with a translated label. Tapping the followers or following label opens the
 * matching list fragment for the current user. Each grid cell shows the first non-blank image URL
 * in medium, large, small order, and tapping it opens the DETAILS fragment for that item. The
 * column count is set in configureAdapterView from the orientation and the multi-pane flag that
 * setMultiPaneDisplay stores.
 */
package com.zalnovio.app.pages.instagram;

import android.content.res.Configuration;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils.Strings;
import com.zalnovio.app.Utils.Usages;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.generic.BaseAdapterFragment;
import com.zalnovio.app.pages.instagram.IInstagramController.InstagramFragmentType;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramFeedData;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramFeedItemData;
import com.zalnovio.app.pages.instagram.data.IInstagramPageData.IInstagramHeader;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.AspectRatioImageView;
import com.zalnovio.app.views.HeaderGridView;
import com.zalnovio.app.views.TwoWayGridView.TwoWayAdapterView;

import java.util.HashMap;
import java.util.Map;

public class InstagramGridFragment extends BaseAdapterFragment<
IInstagramFeedData, IInstagramFeedItemData> {

	/**
	 * These keys are passed to getFeedTranslatedString to get the localized labels shown beside
	 * each count.
	 */
	private static final String HTML_TEXT_INSTAGRAM_PHOTOS_COUNT = "{$HtmlTextInstagramPhotosCount}";
	private static final String HTML_TEXT_INSTAGRAM_FOLLOWERS_COUNT = "{$HtmlTextInstagramFollowersCount}";
	private static final String HTML_TEXT_INSTAGRAM_FOLLOWING_COUNT = "{$HtmlTextInstagramFollowingCount}";

	/**
	 * A ratio of 1.0 makes every tile square, whatever size the source image has.
	 */
	private static final float IMAGE_ASPECT_RATIO = 1.0f;

	public InstagramGridFragment(IInstagramController controller) {
		super(controller);
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
		HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
		layouts.put(0, new Pair<Integer, Integer>(
				R.layout.instagram_page_header_ltr, R.layout.instagram_page_header_rtl));
		return layouts;
	}

	@Override
	public boolean bindHeaderView(View header, IInstagramFeedData feedData, int headerType) {
		// When there is no header object, every header view is left untouched; the method returns
		// false in both cases.
		IInstagramHeader instagramHeader = feedData.getHeader();
		if(instagramHeader!=null){
			String displayName = instagramHeader.getDisplayName();
			String username = instagramHeader.getUsername();
			String profilePictureUrl = instagramHeader.getProfilePictureUrl();
			int totalFollowers = instagramHeader.getTotalFollowers();
			int totalFollows = instagramHeader.getTotalFollows();
			int totalPhotos = instagramHeader.getTotalPhotos();
		
			TextView titleView =(TextView) header.findViewById(R.id.title);
			ImageView imageView =(ImageView) header.findViewById(R.id.image);

			TextView totalPhotosView = (TextView) header.findViewById(R.id.totalPhotos);
			TextView photosView = (TextView) header.findViewById(R.id.photos);
			TextView totalFollowersView = (TextView) header.findViewById(R.id.totalFollowers);
			TextView followersView = (TextView) header.findViewById(R.id.followers);
			TextView totalFollowingView = (TextView) header.findViewById(R.id.totalFollowing);
			TextView followingView = (TextView) header.findViewById(R.id.following);

			Strings.setTextToTextView(displayName, titleView, username);
			Strings.setImageUrlToImageView(profilePictureUrl, imageView);
			
			ILocalization localization = Injector.getInstance().inject(ILocalization.class);
			
			// One empty map is passed to all three label lookups, so each label is translated with
			// no extra substitution values.
			HashMap<String, String> additionalMap = new HashMap<String, String>();
			
			// The count is formatted by the localization service before display, not with
			// Integer.toString.
			String photos = localization.formatAsUnits(totalPhotos);
			Strings.setTextToTextView(photos, totalPhotosView);
			String strPhotos = getFeedTranslatedString(HTML_TEXT_INSTAGRAM_PHOTOS_COUNT, additionalMap);
			Strings.setTextToTextView(strPhotos, photosView);
			
			String followers = localization.formatAsUnits(totalFollowers);
			Strings.setTextToTextView(followers, totalFollowersView);
			// The listener is set on the label view, not on the number view beside it.
			followersView.setOnClickListener(createClickListener(InstagramFragmentType.FOLLOWERS));
			String strFollowers = getFeedTranslatedString(HTML_TEXT_INSTAGRAM_FOLLOWERS_COUNT, additionalMap);
			Strings.setTextToTextView(strFollowers, followersView);
			
			String following = localization.formatAsUnits(totalFollows);
			Strings.setTextToTextView(following, totalFollowingView);
			followingView.setOnClickListener(createClickListener(InstagramFragmentType.FOLLOWING));
			String strFollowing = getFeedTranslatedString(HTML_TEXT_INSTAGRAM_FOLLOWING_COUNT, additionalMap);
			Strings.setTextToTextView(strFollowing, followingView);
		}
		return false;
	}

	/**
	 * The listener reads the page's current content when the tap happens, not the feedData bound
	 * to the header. It passes the user name as the identifier, and reports "followed-by" for
	 * FOLLOWERS and "follows" for any other type.
	 */
	private OnClickListener createClickListener(final InstagramFragmentType fragmentType) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				IInstagramFeedData feedData = mController.getIPageData().getCurrentContent();
				((IInstagramController)mController).openInnerFragment(getActivity(), 
						fragmentType, feedData, feedData.getUserName());
				
				String action = (fragmentType == InstagramFragmentType.FOLLOWERS) ? "followed-by" : "follows";
				Usages.sendItemViewUsage(feedData.getUserName(), true, action, null);
			}
		};
	}
	
	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		// Only row type 0 exists.
		HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
		// Same layout for right to left and left to right.
		layouts.put(0, new Pair<Integer, Integer>(
				R.layout.instagram_page_item_boxes, R.layout.instagram_page_item_boxes));
		return layouts;
	}

	@Override
	public void processNewRowType(View row, int rowType) {
		InstagramViewHolder viewHolder = new InstagramViewHolder();
		viewHolder.mImage = (AspectRatioImageView)row.findViewById(R.id.image);
		row.setTag(VIEW_HOLDER_TAG, viewHolder);
	}

	@Override
	public void bindRow(View row, int rowType, IInstagramFeedItemData feedItemData, int index,
			ViewGroup parent) {
		InstagramViewHolder viewHolder = (InstagramViewHolder)row.getTag(VIEW_HOLDER_TAG);
		// The image is hidden first so that a recycled cell with no usable URL shows nothing
		// instead of the previous photo.
		viewHolder.mImage.setVisibility(View.GONE);
		
		if (feedItemData != null) {
			String image = null;
			// The URL is chosen in medium, large, small order; for example, a blank medium URL and
			// a non-blank large URL select the large one.
			if (!Strings.isBlankString(feedItemData.getPhotoMediumImage())) {
				image = feedItemData.getPhotoMediumImage();
			} else if (!Strings.isBlankString(feedItemData.getPhotoLargeImage())) {
				image = feedItemData.getPhotoLargeImage();
			} else if (!Strings.isBlankString(feedItemData.getPhotoSmallImage())) {
				image = feedItemData.getPhotoSmallImage();
			}
			
			if (image != null) {
				// The aspect ratio is set before loading, so the view measures as a square while
				// the image is still loading.
				viewHolder.mImage.setAspectRatio(IMAGE_ASPECT_RATIO);
				ImageLoader.getInstance().loadImage(viewHolder.mImage, image, null, 0);
				viewHolder.mImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClicked(int feedIndex, AdapterView<?> parent, View view, int index,
			long id) {
		IInstagramFeedData feedData = this.mController.getIPageData().getContent(feedIndex);
		// The tapped index must be set before opening DETAILS and before getCurrentFeedItem() is
		// read for the usage id, so both refer to the tapped photo.
		feedData.setCurrentItemIndex(index);
		((IInstagramController)mController).openInnerFragment(getActivity(), 
				InstagramFragmentType.DETAILS, feedData, feedData.getUserName());
		Usages.sendItemViewUsage(feedData.getCurrentFeedItem().getId(), false, "image", null);
	}

	@Override
	public void onItemClicked(int feedIndex, TwoWayAdapterView<?> parent, View view, int index, long id) {
		
	}
	
	@Override
	protected void configureAdapterView(ViewGroup adapterView, Configuration configuration) {
		// The superclass configures the view first; this method then overrides only the column
		// count.
		super.configureAdapterView(adapterView, configuration);
		
		if (adapterView instanceof HeaderGridView) {
			HeaderGridView mGrid = (HeaderGridView) adapterView;
			
			// Portrait gives 3 columns, or 4 in multi-pane; landscape gives 5, or 6 in multi-pane.
			// Any other orientation keeps whatever column count the superclass set.
			switch (configuration.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				if (this.mIsMultiPane) {
					mGrid.setNumColumns(4);
				} else {
					mGrid.setNumColumns(3);
				}
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if (this.mIsMultiPane) {
					mGrid.setNumColumns(6);
				} else {
					mGrid.setNumColumns(5);
				}
				break;
			}
		}
	}

	/**
	 * This is deliberately a no-op; columns follow the configuration passed to
	 * configureAdapterView.
	 */
	@Override
	public void setConfiguration(Configuration configuration) {
		// Not changing anything here.
	}

	@Override
	public void setMultiPaneDisplay(boolean isMultiPaneDisplay) {
		// This stores the inherited flag that configureAdapterView reads to pick the wider column
		// counts.
		mIsMultiPane = isMultiPaneDisplay;
	}

	@Override
	public boolean isMultiPaneDisplay() {
		return mIsMultiPane;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.page_list_view;
	}
	
	/**
	 * The stub id returned here is the grid layout resource used by this fragment.
	 */
	@Override
	protected int getStubId() {
		return R.layout.instagram_page_grid;
	}

	@Override
	protected boolean shouldOpenFirstOnMultiPane() {
		return false;
	}
	
	@Override
	public boolean shouldSendItemViewUsage() {
		// No default usage is sent on click for this fragment.
		return false;
	}
	
	private static class InstagramViewHolder {
		public AspectRatioImageView mImage;
	}
}
