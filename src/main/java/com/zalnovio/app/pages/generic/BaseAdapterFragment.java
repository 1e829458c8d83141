/*
 * The constructor reads the RTL flag, the page layout and the saved item positions from the
 * controller. onCreateView picks a FeedNavigationController by the page's navigation type, and its
 * build inflates the feed's adapter view from a stub, joins it to an AdapterController that uses
 * this fragment as data source, and shows the active feed. Every feed switch from tabs, spinner,
 * thumbnails or pager goes through onFeedSelected. The refresh action and the retry view both
 * reach refreshData on the current adapter controller; subclasses change the layouts and the
 * AdapterDataSource hooks.
 */
package com.zalnovio.app.pages.generic;

import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.views.TabsView;
import com.zalnovio.app.views.ThumbnailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A page's feed shown in an adapter view (list or grid), with the loading, retry and no-items views,
 * paging, pull to refresh and the navigation between the page's feeds.
 */
public abstract class BaseAdapterFragment<F extends IPageData.IPageFeedData, T> extends ConduitFragment
		implements AdapterController.AdapterDataSource<F, T>, IMultiPaneSupport {

	protected static final int VIEW_HOLDER_TAG = R.id.view_holder;

	/**
	 * A LayoutApplier color token: applyToView looks up each whitespace separated token of a
	 * String tag, so adding this one to the adapter view's tag gives it the overlay colors.
	 */
	private static final String OVERLAY_TAG = "clr_sideTabletOverlay_bg";

	/**
	 * The source of the page data, the active feed and its index, the feeds' channels and the
	 * saved item positions.
	 */
	protected IFragmentListController<? extends IPageData<F>, F> mController;
	/**
	 * Never negative; getRowType returns it for every row unless overridden.
	 */
	protected int mLayoutType;
	protected boolean mIsRTL;
	protected boolean mIsMultiPane;
	/**
	 * Indexed by feed index; it may be null, shorter than the number of feeds, or hold
	 * AdapterView.INVALID_POSITION, and openFirstIfNotSelected checks each case.
	 */
	protected int[] mSelectedItemPosition;
	/**
	 * Null until onCreateView runs, hence the null checks in onConfigurationChanged and
	 * refreshData.
	 */
	protected FeedNavigationController mFeedNavigation;

	public BaseAdapterFragment(IFragmentListController<? extends IPageData<F>, F> controller) {
		mController = controller;
		mIsRTL = Injector.getInstance().inject(IAppData.class).isRtl();
		IPageData<F> pageData = controller.getIPageData();
		// Null page data and negative layouts both give 0, e.g. a layout of -1 becomes 0.
		mLayoutType = pageData != null ? Math.max(0, pageData.getLayout()) : 0;
		mSelectedItemPosition = controller.getFeedItemPositions();
	}

	protected int getLayoutRes() {
		return R.layout.page_list_view;
	}

	/**
	 * The layout inflated into the feed_layout_stub, both for the single adapter view and for each
	 * pager page.
	 */
	protected int getStubId() {
		return R.layout.feed_display_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutRes(), container, false);
		IPageData<F> pageData = mController.getIPageData();
		// With no page data the navigation type is FEED_NAVIGATION_NONE.
		mFeedNavigation = getFeedNavigation(pageData != null ? pageData.getContentsNavigation() : IPageData.FEED_NAVIGATION_NONE);
		// Must run before configureAdapterView: the adapter view exists only once build has
		// inflated the stub.
		mFeedNavigation.build(inflater, root);
		Configuration config = getResources().getConfiguration();
		// In both onCreateView and onConfigurationChanged, setConfiguration runs before
		// configureAdapterView.
		setConfiguration(config);
		configureAdapterView(mFeedNavigation.getAdapterView(), config);
		// Runs after build, so the navigation's tabs and the overlay token added to the adapter
		// view's tag are colored too; pager pages are made later and colored in instantiateItem.
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setConfiguration(newConfig);
		if (mFeedNavigation != null) {
			configureAdapterView(mFeedNavigation.getAdapterView(), newConfig);
		}
	}

	public void setConfiguration(Configuration config) {
	}

	protected void configureAdapterView(ViewGroup adapterView, Configuration config) {
	}

	/**
	 * The navigation between the page's feeds
	 * @param navigationType one of IPageData.FEED_NAVIGATION_*
	 */
	public FeedNavigationController getFeedNavigation(int navigationType) {
		// Any type not listed falls to the plain controller, which shows only the active feed with
		// no selector.
		switch (navigationType) {
		case IPageData.FEED_NAVIGATION_TABS:
			return new TabsNavigation();
		case IPageData.FEED_NAVIGATION_SPINNER:
			return new SpinnerNavigation();
		case IPageData.FEED_NAVIGATION_PAGER:
			return new PagerNavigation();
		case IPageData.FEED_NAVIGATION_THUMBNAIL:
			return new ThumbnailNavigation();
		default:
			return new FeedNavigationController();
		}
	}

	protected boolean shouldOpenFirstOnMultiPane() {
		return true;
	}

	protected boolean shouldHaveOverlay() {
		return mIsMultiPane;
	}

	/**
	 * When true the overlay token replaces the adapter view's tag instead of being appended to it.
	 */
	protected boolean shouldOverrideOverlay() {
		return false;
	}

	@Override
	protected void buildActions(IPageEnvironment env) {
		buildActions(env, mController.getActiveFeed());
	}

	protected void buildActions(IPageEnvironment env, F feedData) {
		// With no active feed no action is added at all.
		if (feedData == null) {
			return;
		}
		List<IPageEnvironment.Action> actions = new ArrayList<IPageEnvironment.Action>();
		// The only action: a refresh that keeps the old data, titled with the active feed's
		// translation override.
		actions.add(new IPageEnvironment.Action.Builder()
				.setActionResponder(new IPageEnvironment.Action.ActionResponder() {
					@Override
					public void onActionPressed(IPageEnvironment.Action action) {
						refreshData(true);
					}
				})
				.setActionTitle("HtmlTextPaginationRefreshButton", getFeedOverrideTranslation())
				.setActionIcon(R.drawable.ic_action_refresh)
				.setActionId(IPageEnvironment.Action.ACTION_REFRESH)
				.setActionPriority(1)
				.build());
		env.addActions(actions);
	}

	protected JSONObject getFeedOverrideTranslation() {
		F activeFeed = mController.getActiveFeed();
		// The active feed's own translations, passed to the localization as an override; null when
		// there is no active feed.
		return activeFeed != null ? activeFeed.getCustomTranslation() : null;
	}

	protected String getFeedTranslatedString(String key, Map<String, String> params) {
		return Injector.getInstance().inject(ILocalization.class).getTranslatedString(key, getFeedOverrideTranslation(), params);
	}

	/**
	 * Shows the view (with the value, if a text view) when there is a value, else hides it
	 * @return the view if it shows the value, else null
	 */
	protected View setValueIfNotEmpty(View view, String value) {
		if (view != null && !Utils.Strings.isBlankString(value)) {
			if (view instanceof TextView) {
				((TextView) view).setText(value);
			}
			view.setVisibility(View.VISIBLE);
			return view;
		}
		// A blank value hides the view with GONE, so it takes no space in the row.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		return null;
	}

	protected void addRoundEdges(ViewGroup row) {
		addRoundEdges(row, 0);
	}

	/** Rounds the corners of the row's child at that index (the row's bubble) */
	protected void addRoundEdges(ViewGroup row, int index) {
		// getChildAt gives null for an index out of range, so a row without that child is left as
		// is.
		View bubble = row.getChildAt(index);
		if (bubble != null) {
			// Converted once to pixels; the outline reads the view's current size on each call, so
			// it follows resizes.
			final float radius = Utils.UI.convertDpToPx(6);
			bubble.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
				}
			});
			// Without it the outline only shapes the shadow and the content is not clipped to the
			// rounded corners.
			bubble.setClipToOutline(true);
		}
	}

	protected void refreshData(boolean keepOldData) {
		// Does nothing before onCreateView or when no adapter view was found and
		// createAdapterController returned null.
		if (mFeedNavigation != null && mFeedNavigation.getAdapterController() != null) {
			mFeedNavigation.getAdapterController().refreshData(keepOldData);
		}
	}

	protected View createEmptyView(LayoutInflater inflater, ViewGroup parent, String lmsKey, int iconRes) {
		// Built after onCreateView colored the root, so its colors are applied here.
		View view = inflater.inflate(R.layout.event_no_results, parent, false);
		AQuery aq = new AQuery(view);
		aq.id(R.id.title).text(getFeedTranslatedString(lmsKey, null));
		// A 0 icon resource hides the icon.
		if (iconRes != 0) {
			aq.id(R.id.icon).visible().image(iconRes);
		} else {
			aq.id(R.id.icon).gone();
		}
		LayoutApplier.getInstance().applyColors(view);
		return view;
	}

	@Override
	public void setMultiPaneDisplay(boolean active) {
		mIsMultiPane = active;
	}

	@Override
	public boolean isMultiPaneDisplay() {
		return mIsMultiPane;
	}

	// AdapterDataSource defaults

	@Override
	public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
		return null;
	}

	@Override
	public int getHeaderType(F feedData) {
		return 0;
	}

	@Override
	public boolean bindHeaderView(View view, F feedData, int type) {
		return true;
	}

	/**
	 * Every row gets the page's layout type unless a subclass overrides this.
	 */
	@Override
	public int getRowType(T item, int position) {
		return mLayoutType;
	}

	@Override
	public boolean isRowEnabled(int position) {
		return true;
	}

	@Override
	public OnDataCompletionHandler<T> getDataHandler() {
		return null;
	}

	@Override
	public void openFirstIfNotSelected(int feedIndex, AdapterView adapter) {
		// Only in multi-pane display: the saved position for this feed when it is valid, else 0.
		// E.g. positions {3, INVALID_POSITION} and feed 1 give 0, feed 0 gives 3, and feed 2 is
		// past the array and gives 0.
		if (mIsMultiPane && shouldOpenFirstOnMultiPane()) {
			int position = 0;
			if (mSelectedItemPosition != null && feedIndex < mSelectedItemPosition.length
					&& mSelectedItemPosition[feedIndex] != AdapterView.INVALID_POSITION) {
				position = mSelectedItemPosition[feedIndex];
			}
			// An empty feed (count 0) opens nothing, as does a saved position past the end.
			if (position < adapter.getCount()) {
				// Only list and grid views can mark the row as checked; the click is then run by
				// hand with no row view.
				if (adapter instanceof AbsListView) {
					((AbsListView) adapter).setItemChecked(position, true);
				}
				onItemClicked(feedIndex, adapter, null, position, adapter.getItemIdAtPosition(position));
			}
		}
	}

	@Override
	public View getLoadingView(LayoutInflater theInflater, ViewGroup theParent) {
		return null;
	}

	@Override
	public View getListLoadingView(LayoutInflater theInflater, ViewGroup theParent) {
		return theInflater.inflate(R.layout.page_list_loading_item, theParent, false);
	}

	@Override
	public View getRetryView(LayoutInflater theInflater, ViewGroup theParent) {
		// The empty view layout with the refresh icon, made clickable; a click refreshes keeping
		// the old data.
		View retry = createEmptyView(theInflater, theParent, "{$HtmlTextPaginationRefreshButton}", R.drawable.ic_action_refresh);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData(true);
			}
		});
		return retry;
	}

	@Override
	public View getNoItemsView(LayoutInflater theInflater, ViewGroup theParent) {
		// The same empty view, without an icon.
		return createEmptyView(theInflater, theParent, "{$HtmlTextNoItemsTitle}", 0);
	}

	@Override
	public void onDataFinishedLoading() {
		IPageEnvironment env = Injector.getInstance().inject(IPageEnvironment.class);
		// Only a visible fragment rebuilds the environment's actions; emptying them first keeps
		// the refresh action from being added twice.
		if (env != null && isVisible()) {
			env.emptyActions();
			buildActions(env);
		}
	}

	@Override
	public boolean shouldHaveEmptyViews() {
		return true;
	}

	@Override
	public boolean shouldSendItemViewUsage() {
		return true;
	}

	/**
	 * Shows the active feed in the page's adapter view, and switches between the page's feeds.
	 * This one shows only the active feed; the other navigation types add their selector.
	 */
	public class FeedNavigationController {

		/**
		 * Null when the container had no adapter view; in pager mode it is the active page's
		 * controller.
		 */
		protected AdapterController<F, T> mAdapterController;
		protected ViewGroup mAdapterView;
		protected LayoutInflater mInflater;

		public AdapterController<F, T> getAdapterController() {
			return mAdapterController;
		}

		ViewGroup getAdapterView() {
			return mAdapterView;
		}

		/**
		 * mInflater must be set before createAdapterController, which hands it to the new
		 * AdapterController.
		 */
		protected void build(LayoutInflater inflater, View root) {
			mInflater = inflater;
			mAdapterController = createAdapterController(root);
			mAdapterView = (ViewGroup) root.findViewById(R.id.adapter_view);
			displayFeed(mController.getActiveFeedIndex());
		}

		/** Inflates the feed's adapter view into the stub of the container and joins it to a new AdapterController */
		protected AdapterController<F, T> createAdapterController(View container) {
			// The stub is found only on the first call: after inflating it is replaced by the view
			// with the adapter_view id, which is looked up below either way.
			ViewStub stub = (ViewStub) container.findViewById(R.id.feed_layout_stub);
			if (stub != null) {
				stub.setLayoutResource(getStubId());
				stub.setInflatedId(R.id.adapter_view);
				stub.inflate();
			}
			ViewGroup adapterView = (ViewGroup) container.findViewById(R.id.adapter_view);
			if (adapterView == null) {
				return null;
			}
			if (shouldHaveOverlay()) {
				Object tag = adapterView.getTag();
				// E.g. the tag "clr_list_bg" becomes "clr_list_bg clr_sideTabletOverlay_bg"; with
				// no tag, or when overriding, the tag is the overlay token alone.
				adapterView.setTag(shouldOverrideOverlay() || tag == null ? OVERLAY_TAG : tag + " " + OVERLAY_TAG);
			}
			return new AdapterController<F, T>(mInflater, adapterView,
					(ViewFlipper) container.findViewById(R.id.empty_views_flipper),
					container.findViewById(R.id.refresh_pane), BaseAdapterFragment.this, mIsRTL);
		}

		/** Makes the feed at that index the active one and shows it */
		protected void displayFeed(int index) {
			F feed = mController.setActiveFeed(index);
			// When setActiveFeed gives null, or there is no adapter controller, the view keeps
			// what it showed.
			if (mAdapterController != null && feed != null) {
				mAdapterController.displayFeed(feed, index);
			}
		}

		protected void onFeedSelected(int index) {
			// Selecting the feed already shown does nothing.
			if (index != mController.getActiveFeedIndex()) {
				if (mIsMultiPane && getActivity() != null) {
					// In multi-pane the details pane belongs to an item of the old feed, so it is
					// closed before the switch.
					mController.closeDetailsFragment(getActivity());
				}
				displayFeed(index);
				// Rebuilds the actions, so the refresh title uses the new feed's translation.
				onDataFinishedLoading();
			}
		}

		protected List<String> getFeedTitles() {
			List<String> titles = new ArrayList<String>();
			List<IPageData.IPageContent.IChannel> channels = mController.getFeedsChannels();
			if (channels != null) {
				for (IPageData.IPageContent.IChannel channel : channels) {
					// Each channel title is a translation key, looked up with the active feed's
					// override rather than each channel's.
					titles.add(getFeedTranslatedString(channel.getTitle(), null));
				}
			}
			return titles;
		}
	}

	/** Top tabs with the feeds' titles */
	private class TabsNavigation extends FeedNavigationController {
		@Override
		protected void build(LayoutInflater inflater, View root) {
			super.build(inflater, root);
			TabsView tabs = (TabsView) root.findViewById(R.id.feed_tabs);
			List<String> titles = getFeedTitles();
			// Tabs are shown only for two or more feeds; with one feed the tabs view is left as
			// laid out.
			if (tabs != null && titles.size() > 1) {
				tabs.setVisibility(View.VISIBLE);
				tabs.setTabs(titles, mIsRTL);
				tabs.selectTab(mController.getActiveFeedIndex(), false);
				tabs.setOnTabChangedListener(new TabsView.OnTabChangedListener() {
					@Override
					public void onTabChanged(int index) {
						onFeedSelected(index);
					}
				});
			}
		}
	}

	/** The header's drop down of the feeds' titles */
	private class SpinnerNavigation extends FeedNavigationController {
		@Override
		protected void build(LayoutInflater inflater, View root) {
			super.build(inflater, root);
			List<String> titles = getFeedTitles();
			IPageEnvironment env = Injector.getInstance().inject(IPageEnvironment.class);
			if (env != null && titles.size() > 1) {
				env.setFeedsNavigation(titles, new IPageEnvironment.OnFeedChangeListener() {
					@Override
					public void onFeedChanged(int feedIndex) {
						onFeedSelected(feedIndex);
					}
				});
				// Puts the header's drop down on the active feed.
				env.displayFeed(mController.getActiveFeedIndex());
			}
		}
	}

	/** A strip of the feeds' thumbnails */
	private class ThumbnailNavigation extends FeedNavigationController {
		@Override
		protected void build(LayoutInflater inflater, View root) {
			super.build(inflater, root);
			ThumbnailView thumbnails = (ThumbnailView) root.findViewById(R.id.feed_thumbnails);
			List<IPageData.IPageContent.IChannel> channels = mController.getFeedsChannels();
			// Thumbnails too appear only for two or more feeds.
			if (thumbnails != null && channels != null && channels.size() > 1) {
				thumbnails.setVisibility(View.VISIBLE);
				thumbnails.setThumbnails(channels, mIsRTL);
				thumbnails.selectTab(mController.getActiveFeedIndex(), false);
				thumbnails.setOnThumbnailChangedListener(new ThumbnailView.OnThumbnailChangedListener() {
					@Override
					public void onThumbnailChanged(int index) {
						onFeedSelected(index);
					}
				});
			}
		}
	}

	/** One page of the pager for each feed, with the feeds' titles as tabs above */
	private class PagerNavigation extends FeedNavigationController {

		/**
		 * Filled in instantiateItem and cleared in destroyItem, so they hold only the pages the
		 * pager keeps now, keyed by position.
		 */
		private final Map<Integer, AdapterController<F, T>> mPages = new HashMap<Integer, AdapterController<F, T>>();
		private final Map<Integer, ViewGroup> mPageAdapterViews = new HashMap<Integer, ViewGroup>();
		private ViewPager mPager;
		private TabsView mTabs;

		@Override
		protected void build(LayoutInflater inflater, View root) {
			mPager = (ViewPager) root.findViewById(R.id.feed_pager);
			final List<String> titles = getFeedTitles();
			// Without a pager in the layout, or with fewer than two feeds, the single adapter view
			// is used; mPager may then be set but has no adapter, which is what displayFeed
			// checks.
			if (mPager == null || titles.size() < 2) {
				super.build(inflater, root);
				return;
			}
			// Set here because super.build is skipped and instantiateItem inflates with it.
			mInflater = inflater;
			// Each page inflates its own feed view, so the single feed container is hidden.
			root.findViewById(R.id.feed_container).setVisibility(View.GONE);
			mPager.setVisibility(View.VISIBLE);
			mPager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return titles.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View page = mInflater.inflate(R.layout.page_feed_view, container, false);
					container.addView(page);
					// Inflates the page's own stub and adds the overlay token to its adapter
					// view's tag.
					AdapterController<F, T> adapterController = createAdapterController(page);
					mPages.put(position, adapterController);
					mPageAdapterViews.put(position, (ViewGroup) page.findViewById(R.id.adapter_view));
					// Each page shows the feed at its own position without making it the active
					// feed.
					F feed = mController.getIPageData().getContent(position);
					if (adapterController != null && feed != null) {
						adapterController.displayFeed(feed, position);
					}
					// The active page's controller and adapter view become the ones refreshData
					// and getAdapterView use.
					if (position == mController.getActiveFeedIndex()) {
						mAdapterController = adapterController;
						mAdapterView = (ViewGroup) page.findViewById(R.id.adapter_view);
					}
					// Pages are created after onCreateView colored the root, so each is colored
					// here.
					LayoutApplier.getInstance().applyColors(page);
					return page;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					mPages.remove(position);
					mPageAdapterViews.remove(position);
					container.removeView((View) object);
				}
			});
			mTabs = (TabsView) root.findViewById(R.id.feed_tabs);
			mTabs.setVisibility(View.VISIBLE);
			mTabs.setTabs(titles, mIsRTL);
			// A tab tap only moves the pager; the page change listener below then makes the
			// switch.
			mTabs.setOnTabChangedListener(new TabsView.OnTabChangedListener() {
				@Override
				public void onTabChanged(int index) {
					mPager.setCurrentItem(index, true);
				}
			});
			mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Keeps the tabs in step with swipes, then switches the active feed.
					mTabs.selectTab(position, false);
					onFeedSelected(position);
				}
			});
			// A negative active index opens the first page.
			int active = Math.max(0, mController.getActiveFeedIndex());
			mPager.setCurrentItem(active, false);
			mTabs.selectTab(active, false);
		}

		@Override
		protected void displayFeed(int index) {
			if (mPager == null || mPager.getAdapter() == null) { // one feed: shown without the pager
				super.displayFeed(index);
				return;
			}
			// Pages already show their own feeds, so only the active index and the pointers
			// change; a page not yet instantiated leaves the pointers on the previous one.
			mController.setActiveFeed(index);
			if (mPages.containsKey(index)) {
				mAdapterController = mPages.get(index);
				mAdapterView = mPageAdapterViews.get(index);
			}
		}
	}
}
