/*
 * Base controller for pages made of several content feeds shown as tabs, with a list fragment and
 * an optional detail fragment. The selected feed is kept in the inherited mSelectedTab and
 * mirrored into the page data. An item click stores the item index and opens the subclass-supplied
 * detail fragment. On a multi-pane display that fragment goes into the detail pane; otherwise it
 * replaces the main content and is put on the back stack.
 */
package com.zalnovio.app.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.generic.IFragmentListController;

import java.util.List;

public abstract class BaseCmsPageController<P extends IPageData<F>, F extends IPageData.IPageFeedData> extends BasePageController<P>
		implements IFragmentListController<P, F>{


	/**
	 * Created lazily with one slot per feed, so each feed can keep its own item position.
	 */
	private int[] mFeedItemPositions = null;


	public BaseCmsPageController(IPageData newPageData) {
		super(newPageData);
	}

	@Override
	public boolean selectTab(FragmentActivity activity, int defaultTabIndex){
		return renderUI(activity, defaultTabIndex);		
	}


	@Override
	public void onItemClicked(FragmentActivity activity, int position, boolean activateFragment) {
		// Stored before the detail fragment is requested, so getPageDetailFragment can read the
		// clicked item.
		mNewPageData.getCurrentContent().setCurrentItemIndex(position);	

		Fragment pageDetailFragment = null;
		pageDetailFragment = getPageDetailFragment();
		// The default getPageDetailFragment returns null, so a click then only records the index.
		if (pageDetailFragment!=null){
			if (isMultiPaneDisplay(pageDetailFragment) && pageDetailFragment instanceof IMultiPaneSupport){
				((IMultiPaneSupport)pageDetailFragment).setMultiPaneDisplay(true);
			}
			openDetailsFragment(activity, pageDetailFragment, false);			
		}
	}

	/**
	 * In right-to-left layouts the slide directions are mirrored. In multi-pane mode the
	 * back-stack entry is optional; in single pane the page actions are cleared, app_content is
	 * replaced and the entry is always added.
	 */
	protected void openDetailsFragment(FragmentActivity activity, Fragment fragment, boolean addToBackStackOnMultiPane){
		FragmentManager fm = activity.getSupportFragmentManager();				
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		final boolean isRtl = Injector.getInstance().inject(IAppData.class).isRtl();
		if (!isRtl){
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_in_left,R.anim.slide_out_right);
		}else{
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right,R.anim.slide_in_right,R.anim.slide_out_left);
		}
		if (isMultiPaneDisplay(fragment)){
			fragmentTransaction.replace(R.id.detail_content, fragment);
			if(addToBackStackOnMultiPane)
				fragmentTransaction.addToBackStack(null);
			View v = activity.findViewById(R.id.detail_content);
			if (v!=null){
				v.setVisibility(View.VISIBLE);
			}
		}else{
			Injector.getInstance().inject(IPageEnvironment.class).emptyActions();
			fragmentTransaction.replace(R.id.app_content, fragment);
			fragmentTransaction.addToBackStack(null);
			Injector.getInstance().inject(IPageEnvironment.class).onPageChanged(null);
		}
		fragmentTransaction.commit();
	}

	@Override
	public void closeDetailsFragment(FragmentActivity activity) {
		// Only removes the child views of a LinearLayout detail container; the FragmentManager is
		// not touched here.
		View detailContent = activity.findViewById(R.id.detail_content);
		if ((detailContent!=null) && (detailContent instanceof LinearLayout)){
			((LinearLayout) detailContent).removeAllViews();
		} 
	}




	public Fragment getPageDetailFragment() {
		return null;
	}


	@Override
	public List<IPageData.IPageContent.IChannel> getFeedsChannels() {
		return mNewPageData != null ? mNewPageData.getContentsTitle() : null;
	}

	@Override
	public F setActiveFeed(int feedIndex) {
		// An out-of-range index is ignored and the current feed is returned.
		if (feedIndex>=0 && feedIndex < mNewPageData.getNumberOfContents()){
			mSelectedTab = feedIndex;		
			mNewPageData.setCurrentContentIndex(feedIndex);
		}
		return getActiveFeed();
	}

	@Override
	public int getActiveFeedIndex(){
		return mSelectedTab;
	}


	@Override
	public F getActiveFeed() {		
		// Returns null while mSelectedTab is -1, which selectPage sets before rendering, or when
		// it is past the last feed.
		return (mSelectedTab >= 0 && mNewPageData.getNumberOfContents() > mSelectedTab) ? 
				mNewPageData.getContent(mSelectedTab) : null;
	}

	@Override
	public int[] getFeedItemPositions() {
		// set the item position arrays- one of each possible feed
		// (each has its own index within itself)
		if (mFeedItemPositions == null && mNewPageData != null) {
			int len = mNewPageData.getNumberOfContents();
			// Zero feeds give an empty array. The array is not resized if the feed count changes
			// later.
			if (len > -1)
				mFeedItemPositions = new int[len];
		}

		return mFeedItemPositions;
	}
}
