/*
 * List fragment that shows the reviews of the active feed: one row per review under a header with
 * the provider image and a localized review count. processNewRowType builds a
 * ReviewDetailsViewHolder for each newly inflated row and stores it under VIEW_HOLDER_TAG. bindRow
 * reads that holder back and fills the title, text, avatar, stars, reviewer line and relative
 * date. Clicking a row opens the review's read-more URL in the internal browser. Each row and
 * header type maps to a pair of layouts, the first for left-to-right and the second for
 * right-to-left.
 */
package com.zalnovio.app.pages.review;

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
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.generic.BaseAdapterFragment;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.pages.review.data.IReviewPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ReviewDetailsFragment extends BaseListFragment<IReviewPageData.IReviewFeedData, IReviewPageData.IReviewFeedItemData> {
	
	/**
	 * Translation key for the reviewer line; the three keys below name the parameters substituted
	 * into the translated strings.
	 */
	public static final String HTML_TEXT_REVIEWS_BY_AUTHOR = "{$HtmlTextReviewsByAuthor}";
	public static final String NAME_KEY = "name";
	public static final String PROVIDER_KEY = "provider";
	public static final String NUMBER_KEY = "number";

	public ReviewDetailsFragment(IReviewController controller) {
		super(controller);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.page_list_view;
	}
	
	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		// Only row type 0 exists, so every review row uses the same pair of layouts.
		Map<Integer, Pair<Integer, Integer>> rowViewTypes = new HashMap<Integer, Pair<Integer, Integer>>();
		rowViewTypes.put(0, new Pair<Integer, Integer>(R.layout.review_page_details_view_ltr, R.layout.review_page_details_view_rtl));
		return rowViewTypes;
	}
	
	@Override
	public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
		Map<Integer, Pair<Integer, Integer>> headerViewTypes = new HashMap<Integer, Pair<Integer, Integer>>();
		headerViewTypes.put(0, new Pair<Integer, Integer>(R.layout.review_header_ltr, R.layout.review_header_rtl));
		return headerViewTypes;
	}
	
	@Override
	public void bindRow(View convertView, int viewType, IReviewPageData.IReviewFeedItemData feedItem, int position, ViewGroup parent) {
		// The holder must already be on the row, put there by processNewRowType; a null feedItem
		// leaves the row's views as they were.
		ReviewDetailsViewHolder reviewViewHolder = (ReviewDetailsViewHolder) convertView.getTag(VIEW_HOLDER_TAG);
		
		if (feedItem != null) {
			
			String title = feedItem.getTitle();
			// A whitespace-only title counts as empty, and the title view is hidden instead of
			// showing blank space.
			if(title != null && title.trim().length() > 0) {
				reviewViewHolder.mTitle.setText(title);
				reviewViewHolder.mTitle.setVisibility(View.VISIBLE);
			} else {
				reviewViewHolder.mTitle.setVisibility(View.GONE);
			}
			
			String description = feedItem.getDescription();
			reviewViewHolder.mDescription.setText(description);
			
			String imageUrl = feedItem.getReviewerImage();
			// A blank reviewer image URL falls back to the bundled profile drawable.
			if (!Utils.Strings.isBlankString(imageUrl)) {
				ImageLoader.getInstance().loadImage(reviewViewHolder.mImage, imageUrl);
			}
			else {
				ImageLoader.getInstance().loadImage(reviewViewHolder.mImage, R.drawable.profile, false);
			}
			
			int rating = feedItem.getRating();
			reviewViewHolder.setRatingImageViews(rating);
			
			String name = feedItem.getReviewerName();
			// The name fills the "name" parameter of the translated template, with the feed's
			// override translation taking part in the lookup.
			if(name != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put(NAME_KEY, name);
				String translation = Injector.getInstance().inject(ILocalization.class).getTranslatedString(HTML_TEXT_REVIEWS_BY_AUTHOR, getFeedOverrideTranslation(), params);
				reviewViewHolder.mReviewerName.setText(translation);
			}
			
			long timeInMilliSeconds = feedItem.getTimeInMilliSeconds();
			// The stored time is in milliseconds and toTimeAgo receives seconds, so 90000 ms is
			// passed as 90; zero or negative times leave the date text untouched.
			if(timeInMilliSeconds > 0) {
				String formatedDate = Utils.DateTime.toTimeAgo(timeInMilliSeconds / 1000, getFeedOverrideTranslation());
				reviewViewHolder.mReviewDate.setText(formatedDate);
			}

			int itemCount = mController.getActiveFeed().getFeedItemsCount();
			// Only the last row, such as position 9 of 10 items, gets a bottom padding of 13
			// scaled by screen density.
			if(position == itemCount - 1) {
				// extra bottom spacing under the last review
				int scaledSpacingSize = Utils.UI.scaleFromDensity(13);
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), scaledSpacingSize);
			}
		}
		
	}

	@Override
	public void processNewRowType(View convertView, int viewType) {
		// Runs once for each newly inflated row view, so the view lookups are done once and
		// bindRow reuses them through the tag.
		ReviewDetailsViewHolder rateViewHolder = new ReviewDetailsViewHolder();
		rateViewHolder.mImage = (ImageView) convertView.findViewById(R.id.image);
		rateViewHolder.assignRatingImageViews(convertView);
		rateViewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
		rateViewHolder.mDescription = (TextView) convertView.findViewById(R.id.description);
		rateViewHolder.mReviewerName = (TextView) convertView.findViewById(R.id.reviewer_name);
		rateViewHolder.mReviewDate = (TextView) convertView.findViewById(R.id.review_date);
		
		addRoundEdges((ViewGroup)convertView, 1);

		convertView.setTag(VIEW_HOLDER_TAG, rateViewHolder);
	}
	
	@Override
	public boolean bindHeaderView(View headerView, IReviewPageData.IReviewFeedData feedData, int viewType) {
		// The provider image loads only for a non-null URL, and the count line is written only
		// when both the total and the provider name are present.
		ImageView providerImage = (ImageView) headerView.findViewById(R.id.image);
		String providerImageUrl = feedData.getProviderImageUrl();
		if(providerImageUrl != null) {
			ImageLoader.getInstance().loadImage(providerImage, providerImageUrl);
		}
		
		IReviewPageData.IReviewHeader header = feedData.getHeader();
		if(header != null) {
			String totalReviews = header.getTotalReviews();
			String providerName = header.getProviderName();
			if(totalReviews != null && providerName != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put(NUMBER_KEY, totalReviews);
				params.put(PROVIDER_KEY, providerName);
				
				String translation = Injector.getInstance().inject(ILocalization.class).getTranslatedString(ReviewListFragment.HTML_TEXT_REVIEWS_REVIEWS_COUNT, getFeedOverrideTranslation(), params);
				TextView reviewCount = (TextView) headerView.findViewById(R.id.number_of_reviews);
				reviewCount.setText(translation);
			}
		}
		return false;
	}
	
	/**
	 * The holder adds the text views of a review row to the shared image and star views.
	 */
	private static class ReviewDetailsViewHolder extends BaseViewHolder {
		private TextView mTitle;
		private TextView mDescription;
		private TextView mReviewerName;
		private TextView mReviewDate;
	}
	
	@Override
	protected boolean shouldOpenFirstOnMultiPane() {
		return false;
	}

	/**
	 * Ignores the requested navigation type and always asks the base class for
	 * FEED_NAVIGATION_NONE.
	 */
	@Override
	public BaseAdapterFragment.FeedNavigationController getFeedNavigation(int navigationType) {
		return super.getFeedNavigation(IPageData.FEED_NAVIGATION_NONE);
	}

	@Override
	public void onItemClicked(int feedIndex, AdapterView<?> parent, View convertView, int position, long id) {
		// The feed is looked up by the given index in the page data and the review by its position
		// in that feed; only a non-blank read-more URL opens, and the review's id is passed along
		// with it.
		IReviewPageData.IReviewFeedData activeFeed = mController.getIPageData().getContent(feedIndex);
		if (activeFeed != null) {
			IReviewPageData.IReviewFeedItemData feedItem = activeFeed.getFeedItem(position);
			if (feedItem != null) {
				String readMoreUrl = feedItem.getReadMoreUrl();
				if (readMoreUrl != null && readMoreUrl.trim().length() > 0) {
					Utils.Navigation.openInternalBrowser(getActivity(), readMoreUrl, true, null, feedItem.getId());
				}
			}
		}
	}
}
