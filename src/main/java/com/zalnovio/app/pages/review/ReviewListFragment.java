/*
 * Shows the review feeds of a page as a list, with one row per feed showing its title, the
 * provider image, and a review count and star rating that arrive through a callback. onCreateView
 * inflates either a pane layout with the list placed into a stub or the bare list, depending on
 * mIsMultiPane. setMultiPaneDisplay must therefore be called before the view is created. Clicking
 * a feed of type "3" opens its query link in the internal browser, while other feeds are passed to
 * mController.onReviewFeedSelected. In multi-pane mode, a delayed click on the active feed fills
 * the details pane once the list exists.
 */
package com.zalnovio.app.pages.review;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.review.data.IReviewPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewListFragment extends ConduitFragment implements IMultiPaneSupport {

	/**
	 * Style keys set as plain view tags before LayoutApplier.applyColors runs over the views;
	 * several keys are separated by spaces.
	 */
	private static final String BG_TAG = "clr_appGeneral_scrnDiv_bg clr_appGeneral_scrnDiv_brdr";
	private static final String DEVICE_ITEM_BG_TAG = "clr_contTypeA_bg clr_contTypeA_brdr";
	private static final String TABLET_ITEM_BG_TAG = "clr_contTypeA_classicItem_bg clr_contTypeA_classicItem_brdr clr_sideTabletOverlay_bg";
	
	public static final String HTML_TEXT_REVIEWS_REVIEWS_COUNT = "{$HtmlTextReviewsReviewsCount}";
	private final IReviewController mController;
	/**
	 * Written by setMultiPaneDisplay and read both in onCreateView and in every adapter getView
	 * call.
	 */
	private boolean mIsMultiPane;

	public ReviewListFragment(IReviewController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View out = null;
		boolean rtl = Injector.getInstance().inject(IAppData.class).isRtl();
		
		int id;
		// The right-to-left flag picks the row layout handed to the adapter.
		if (rtl) {
			id = R.layout.review_page_list_item_rtl;
		} else {
			id = R.layout.review_page_list_item_ltr;
		}
		
		// The stub is replaced by feed_display_list under the id list_view, so the later lookup of
		// R.id.list_view finds the list in both branches.
		if (mIsMultiPane) {
			int master = rtl ? R.layout.page_list_pane_view_rtl : R.layout.page_list_pane_view_ltr;
			out = inflater.inflate(master, container, false);
			ViewStub stub = (ViewStub) out.findViewById(R.id.feed_layout_stub);
			stub.setLayoutResource(R.layout.feed_display_list);
			stub.setInflatedId(R.id.list_view);
			stub.inflate();
			out.findViewById(R.id.list_view).setTag(BG_TAG);
		}
		else {
			out = inflater.inflate(R.layout.feed_display_list, container, false);
		}
		
		final IReviewPageData reviewPageData = mController.getIPageData();
		// Without page data or current content, the bare layout is returned with no adapter and no
		// click handling.
		if (reviewPageData != null && reviewPageData.getCurrentContent() != null) {
			
			// The adapter holds the page's channels; the text view id 0 is unused because getView
			// is overridden and never relies on it.
			ReviewArrayAdapter dataAdapter = new ReviewArrayAdapter(getActivity(), id,
					0, reviewPageData.getContentsTitle());
			
			final ListView listViewContainer = (ListView) out.findViewById(R.id.list_view);
			listViewContainer.setAdapter(dataAdapter);
			
			listViewContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				// Remembers the last feed opened in details, so the checked row can return to it
				// after a link feed is clicked.
				public int mPreviouslySelectedFeedIndex = -1;
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					IReviewPageData.IReviewFeedData reviewFeedData = mController.getIPageData().getContent(position);
					if (reviewFeedData != null) {
						String feedType = reviewFeedData.getType();
						// A type "3" feed opens its query link, passing the current item's id when
						// there is one. The previous row is then re-checked and the clicked row
						// unchecked, so the highlight stays on the feed shown in details.
						if("3".equals(feedType)) {
							
							String link = reviewFeedData.getQuery();
							if (link != null && link.trim().length() > 0) {
								IReviewPageData.IReviewFeedItemData activeFeed = reviewFeedData.getCurrentFeedItem();
								String itemId = null;
								if(activeFeed != null) {
									itemId = activeFeed.getId();
								}
								Utils.Navigation.openInternalBrowser(getActivity(), link, true, null, itemId);
							}
							if (mPreviouslySelectedFeedIndex >= 0) {
								listViewContainer.setItemChecked(mPreviouslySelectedFeedIndex, true);
							}
							listViewContainer.setItemChecked(position, false);
						} else {
							// In multi-pane mode, clicking the feed that is already active does
							// nothing, unless view is null. The delayed performItemClick below
							// passes null, so that click always opens the active feed.
							if (!isMultiPaneDisplay() || mController.getActiveFeedIndex() != position || null == view) {
								mPreviouslySelectedFeedIndex = position;
								mController.onReviewFeedSelected(getActivity(), position);
							}
						}
					}
				}
			});
			
			// Colors are applied after the list view got its BG_TAG, so the tagged list is
			// included.
			LayoutApplier.getInstance().applyColors(out);
			
			if (mIsMultiPane) {
				// Single choice mode lets setItemChecked above keep one highlighted row.
				listViewContainer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				
				Handler handler = new Handler();
				// After 30 ms the active feed is clicked on the list, which opens its details in
				// the second pane; a negative active index skips the click.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						int activeItemIndex = mController.getActiveFeedIndex();
						if(activeItemIndex >= 0) {
							listViewContainer.performItemClick(null, activeItemIndex, 0);
						}
					}
				}, 30);
			}
		}
		
		return out;
	}

	@Override
	public boolean isMultiPaneDisplay() {
		return mIsMultiPane;
	}

	@Override
	public void setMultiPaneDisplay(boolean isMultiPane) {
		mIsMultiPane = isMultiPane;
	}
	
	/**
	 * Builds one row per channel, reading the title and provider image from the feed at the same
	 * position in the controller's page data.
	 */
	private class ReviewArrayAdapter extends ArrayAdapter<IPageData.IPageContent.IChannel> {

		/**
		 * Row layout id, left-to-right or right-to-left, chosen in onCreateView.
		 */
		private final int mResource;
		public static final String PROVIDER_KEY = "provider";
		public static final String NUMBER_KEY = "number";

		public ReviewArrayAdapter(Context context, int resource,
				int textViewResourceId,
				List<IPageData.IPageContent.IChannel> objects) {
			super(context, resource, textViewResourceId, objects);
			mResource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ReviewViewHolder reviewViewHolder;
			
			// A new row gets its color tag (device or tablet style) and a holder. The holder is
			// stored under the keyed tag R.id.view_holder, so it does not replace the plain color
			// tag. A recycled row already carries both.
			if(convertView == null){
				LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
				convertView = li.inflate(mResource, parent, false);
				
				if(!isMultiPaneDisplay()) {
					convertView.setTag(DEVICE_ITEM_BG_TAG);
				} else {
					convertView.setTag(TABLET_ITEM_BG_TAG);
				}
				
				reviewViewHolder = new ReviewViewHolder();
				reviewViewHolder.mImage = (ImageView) convertView.findViewById(R.id.image);
				reviewViewHolder.assignRatingImageViews(convertView);
				reviewViewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
				reviewViewHolder.mNumberOfReviews = (TextView) convertView.findViewById(R.id.number_of_reviews);
				
				convertView.setTag(R.id.view_holder, reviewViewHolder);
				LayoutApplier.getInstance().applyColors(convertView);
			} else {
				reviewViewHolder = (ReviewViewHolder) convertView.getTag(R.id.view_holder);
			}

			// Feed data comes from the page data by position rather than from getItem, so the
			// adapter's channel list and the page contents are indexed the same way.
			IReviewPageData.IReviewFeedData reviewFeedData = mController.getIPageData().getContent(position);
			
			String title = reviewFeedData.getTitle();
			reviewViewHolder.mTitle.setText(title);
			
			IReviewPageData.IReviewChannel channel = (IReviewPageData.IReviewChannel) getItem(position);
			
			String imageUrl = reviewFeedData.getProviderImageUrl();
			ImageLoader.getInstance().loadImage(reviewViewHolder.mImage, imageUrl);
			
			String feedType = reviewFeedData.getType();
			// The header is requested only for feeds whose type is not "3", so link feeds show no
			// count or stars.
			if(!"3".equals(feedType)) {
				// The holder is captured in a final local so the callback can fill this row's
				// count and stars when the header arrives.
				final ReviewViewHolder holder = reviewViewHolder;
				channel.getReviewHeader(new IReviewPageData.IReviewCallback() {
					
					@Override
					public void success(IReviewPageData.IReviewHeader header) {
						if(header != null) {
							String reviewCount = header.getTotalReviews();
							String providerName = header.getProviderName();
							Map<String, String> params = new HashMap<String, String>();
							params.put(NUMBER_KEY, reviewCount);
							params.put(PROVIDER_KEY, providerName);
							// The count template gets "number" and "provider" parameters and uses
							// the active feed's custom translation, not this row's.
							String translation = Injector.getInstance().inject(ILocalization.class).getTranslatedString(ReviewListFragment.HTML_TEXT_REVIEWS_REVIEWS_COUNT, mController.getActiveFeed().getCustomTranslation(), params);
							holder.mNumberOfReviews.setText(translation);
							
							int rating = header.getRating();
							holder.setRatingImageViews(rating);
						}
					}
				});
			}

			return convertView;
		}
	}
	
	/**
	 * The row holder adds the feed title and review-count views to the shared image and star
	 * views.
	 */
	private static class ReviewViewHolder extends BaseViewHolder {
		private TextView mTitle;
		private TextView mNumberOfReviews;
	}
}
