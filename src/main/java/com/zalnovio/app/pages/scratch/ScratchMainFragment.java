/*
 * Shows the entry screen of the scratch flow. It asks the controller's current feed for its
 * initial items and fills the title and motivation from the first one. An empty list, or a first
 * item whose lock type is not CODE_LOCK_TYPE, switches the screen to the empty-page state. A tap
 * on the root opens the code fragment only while the empty page is not visible, so the empty state
 * set by the feed callback also blocks navigation.
 */
package com.zalnovio.app.pages.scratch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.scratch.data.IScratchPageData;

import java.util.List;

import org.json.JSONObject;

public class ScratchMainFragment extends ConduitFragment {
	
	private static final String TAG = ScratchMainFragment.class.getName();
	/**
	 * Lock type that keeps the main content; any other value on the first item shows the empty
	 * view.
	 */
	private static final int CODE_LOCK_TYPE = 1;
	
	private IScratchController mController;
	
	public ScratchMainFragment(IScratchController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.scratch_main_page, container, false);
		IScratchPageData pageData = mController.getIPageData();
		// If the page data or its current content is null, no feed request is made, and navigation
		// then depends only on the empty page's visibility in the inflated layout.
		if (pageData != null) {
			IScratchPageData.IScratchFeedData feedData = pageData.getCurrentContent();
			if (feedData != null) {
				final JSONObject customTranslation = feedData.getCustomTranslation();
				// Items arrive through a callback; only whether the list has items is checked, and
				// the success and hasMore flags are not read.
				feedData.getFeedInitialItems(new IPageData.IPageFeedData.IPageFeedCallback<Void, IScratchPageData.IScratchFeedItemData>() {

					@Override
					public void getFeedItemsResult(Void pageFeedHeaderData, List<IScratchPageData.IScratchFeedItemData> feedItemsList,
							boolean hasMore, boolean success) {
						if (feedItemsList != null && feedItemsList.size() > 0) {
							final IScratchPageData.IScratchFeedItemData feedItemData = feedItemsList.get(0);
							TextView titleView;

							final String title = feedItemData.getTitle();
							// The title is translated with the feed's custom translation, while
							// the motivation is set as it is.
							String translatedTitle = Injector.getInstance().inject(ILocalization.class).getTranslatedString(title, customTranslation, null);
							titleView = (TextView) root.findViewById(R.id.title);
							Utils.Strings.setTextToTextView(translatedTitle, titleView);
							
							TextView  motivation = (TextView)root.findViewById(R.id.motivation);
							Utils.Strings.setTextToTextView(feedItemData.getMotivation(), motivation);
							
							if (feedItemData.getLockType() != CODE_LOCK_TYPE){
								createEmptyView(root, "UserSearchNoResultsFound", customTranslation, 0);
							}
						}
						else {
							createEmptyView(root, "UserSearchNoResultsFound", customTranslation, 0);
						}
					}
				});
			}
		}
		LayoutApplier.getInstance().applyColors(root);
		// A click that comes before the feed callback runs sees the empty page as the layout
		// inflated it.
		root.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Usage 0 is reported only when navigation actually happens.
				if ( shouldOpenNextFragment(root)) {
					mController.sendClickUsage(0);
					mController.openNextFragment(getActivity(), IScratchController.ScratchFragmentType.CODE);
				}
				
			}
			
		});
		return root;
	}

	/**
	 * Handles empty view by setting the translation key, icon to show and setting the layout view states accordingly.
	 * 
	 * @param translationNoComments - the translation of the 'no items' String.
	 * @param overrideTranslation 
	 */
	private void createEmptyView(View root, String translationNoComments, JSONObject overrideTranslation, int iconRes) {
		Utils.Log.i(TAG, this + ": createEmptyView - start");
		
		String translatedString = Injector.getInstance().inject(ILocalization.class).getTranslatedString(translationNoComments, overrideTranslation, null);
		
		AQuery noResultsAq = new AQuery(root);
		noResultsAq.id(R.id.empty_title).text(translatedString);
		// An iconRes of 0 means no icon, so the icon view is hidden; both callers here pass 0.
		if (iconRes != 0) {
			noResultsAq.id(R.id.empty_icon).visible().image(iconRes);
		}
		else {
			noResultsAq.id(R.id.empty_icon).gone();
		}
		noResultsAq.id(R.id.empty_page).visible();
		// Hiding R.id.root and showing R.id.empty_page produces the state that
		// shouldOpenNextFragment checks.
		noResultsAq.id(R.id.root).gone();
		
		
		Utils.Log.i(TAG, this + ":createEmptyView - finish");
	}
	
	private boolean shouldOpenNextFragment(View root) {
		boolean shouldOpenFragment = true;
		final View empty = root.findViewById(R.id.empty_page);
		// Any visibility other than VISIBLE, whether INVISIBLE or GONE, allows navigation.
		if (empty.getVisibility() == View.VISIBLE) {
			shouldOpenFragment = false;
		}
		return shouldOpenFragment;
	}

}
