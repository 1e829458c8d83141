/*
 * Binds a paged feed of items to either an AdapterView or a TwoWayGridView through the inner
 * ArrayAdapter, and hands row types, layouts, binding and clicks to an AdapterDataSource.
 * displayFeed loads a feed's first page and refreshData reloads it. The adapter's getView calls
 * requestNext near the end of the list to fetch more, and every async callback passes rows through
 * an OnDataCompletionHandler. A ViewFlipper of empty views is switched through a Handler, an
 * optional header flipper keeps one view per header type, and a small state machine turns pull
 * values into a refresh pane. The flags mPagingHasMore, mPagingLoadingNext and
 * mCurrentlyRefreshing stop loads from overlapping and drop stale results.
 */
package com.zalnovio.app.pages.generic;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;
import android.widget.WrapperListAdapter;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.views.HeaderGridView;
import com.zalnovio.app.views.TwoWayGridView.TwoWayAdapterView;
import com.zalnovio.app.views.TwoWayGridView.TwoWayGridView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class AdapterController<F extends IPageData.IPageFeedData, T> implements AdapterView.OnItemClickListener, TwoWayAdapterView.OnItemClickListener, IPullToRefreshView.PullToRefreshListener {

    private static final String TAG = "AdapterController";



    /**
     * Marks an empty-view child index that was never assigned; the empty-view handler treats it as
     * a request for the loading view.
     */
    public static final int VALUE_NOT_SET = -1;

    protected ListGlobalAdapter mRowItemsAdapter;

    private ViewFlipper mEmptyContainer;

    private Handler mEmptyViewsHandler;

    /**
     * Child indexes inside mEmptyContainer, filled by buildEmptyViews in the order loading, retry,
     * no items. A view the data source did not supply keeps VALUE_NOT_SET.
     */
    private int mEmptyLoadingViewPosition = VALUE_NOT_SET;

    private int mEmptyRetryViewPosition = VALUE_NOT_SET;

    private int mEmptyNoItemsViewPosition = VALUE_NOT_SET;

    private AdapterView mAdapterView;

    /**
     * True when the last feed callback said more items can be fetched; requestNext checks it
     * before asking for a next page.
     */
    private boolean mPagingHasMore;

    /**
     * True while a next-page request is pending. It is cleared by displayFeed and refreshData, so
     * a late next-page result arriving after either of them is ignored.
     */
    private boolean mPagingLoadingNext;

    private F mFeedData;

    private LoadingActionListener mLoadingListener;

    private AdapterDataSource<F, T> mDataSource;

    private AdapterDataSource.OnDataCompletionHandler<T> mDataHandler;

    /**
     * Set when a next-page request starts; the loading listener receives the elapsed milliseconds.
     */
    private long mLoadingStartTime;

    private View mRefreshPane;

    /**
     * Stops refreshData from starting a second refresh before the first callback has arrived.
     */
    private boolean mCurrentlyRefreshing = false;

    private int mRowItemsTypesMapSize = 0;

    /**
     * Maps each row type to a pair of layout resource ids: first is used for left-to-right, second
     * for right-to-left.
     */
    private Map<Integer, Pair<Integer,Integer>> mRowItemsTypesMap;

    //Grid View
    private boolean isGrid = false;
    private TwoWayGridView mGridView;

    private int mFeedIndex;
    /**
     * Current pull-to-refresh state; stays null when no refresh pane was given or the view does
     * not accept a pull listener.
     */
    private PullRefreshState mRefreshState = null;
    
    private boolean mIsRTL;

    /**
     * Header views are cached in mHeaderContainer. Slot i of mHeaderPositions holds the header
     * type shown by child i, and mHeaderOccupiedPositions counts the slots in use.
     */
    private int mHeaderOccupiedPositions = 0;
    private Map<Integer, Pair<Integer,Integer>> mHeaderTypesMap = null;
    private ViewFlipper mHeaderContainer;
    private int[] mHeaderPositions = null;
    /**
     * False when bindHeaderView reported that the header could not be bound yet; the initial-items
     * callback then binds it again once data arrives.
     */
    private boolean mHeaderWasSet;


    public AdapterController(LayoutInflater inflater, ViewGroup adapterView, ViewFlipper emptyViewsFlipper, AdapterDataSource<F, T> dataSource, boolean isRtl) {
        // Same as the full constructor, but without a refresh pane, so pull-to-refresh is never
        // enabled.
        this(inflater, adapterView, emptyViewsFlipper, null, dataSource, isRtl);
    }
    
	/**
	 * Inflates the fallback empty-state view, used when the data source returns no loading view.
	 */
	public static View createDefaultLoadingView(LayoutInflater inflater,
			ViewGroup parent) {
		return inflater.inflate(R.layout.page_empty_view, parent, false);
	}

    public AdapterController(LayoutInflater inflater, ViewGroup adapterView, ViewFlipper emptyViewsFlipper, View refreshPane,AdapterDataSource<F, T> dataSource, boolean isRtl){
    	
        mIsRTL = isRtl;

    	
        mDataSource = dataSource;
        // Uses the data source's own handler if it has one; otherwise the default below clears the
        // adapter on reset, appends the rows and then asks to open the first item.
        mDataHandler = dataSource.getDataHandler();
        if(mDataHandler == null){
            mDataHandler = new AdapterDataSource.OnDataCompletionHandler<T>() {
                @Override
                public void handleData(ArrayAdapter<T> adapter, List<T> data, boolean reset) {
                    if (reset){
                        try{
                            // A failing clear is only logged, so the new rows are still appended
                            // after the existing ones.
                            adapter.clear();
                        }
                        catch(Exception e){
                            Utils.Log.w(getClass().getName(), "failed to clear the adapter ", e);
                        }
                    }

                    if(data != null){
                        // ArrayAdapter.addAll exists only from Honeycomb on; older platforms add
                        // the items one by one.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                            adapter.addAll(data);
                        }
                        else{
                            for(T item : data){
                                adapter.add(item);
                            }
                        }
                    }

                    openFirstIfNotSelected();
                }
            };
        }

        // Only these two view kinds are handled; isGrid chooses which of mAdapterView or mGridView
        // the rest of the class uses.
        if (adapterView instanceof AdapterView) {
        	mAdapterView = (AdapterView)adapterView;
		}
		else if (adapterView instanceof TwoWayGridView) {
			mGridView = (TwoWayGridView)adapterView;
			isGrid = true;
		}

        mEmptyContainer = emptyViewsFlipper;
        if(mEmptyContainer != null){
            // When the data source wants no empty views, the flipper is taken out of its parent
            // and the field is cleared. No handler is then built, so every switchEmptyView call
            // does nothing.
            if(mDataSource.shouldHaveEmptyViews()){
                buildEmptyViews(inflater);
            }
            else{
                //remove it from view hierarchy
                try{
                    ViewGroup parentView = (ViewGroup) mEmptyContainer.getParent();
                    if(parentView != null){
                        parentView.removeView(mEmptyContainer);
                    }
                    mEmptyContainer = null;
                }catch(ClassCastException e){
                }
            }
        }
        if(refreshPane != null){
        	mRefreshPane = refreshPane;
			// Gives all three progress bars of the pane the same theme color before the pane is
			// hidden.
			int color = LayoutApplier.getInstance().getDefaultBgColorForTag("clr_appHeaderAndroid_refresh");
	        Utils.UI.setProgressBarProgressColor((ProgressBar)refreshPane.findViewById(R.id.loadingBar1), color);
	        Utils.UI.setProgressBarProgressColor((ProgressBar)refreshPane.findViewById(R.id.loadingBar2), color);
	        Utils.UI.setProgressBarProgressColor((ProgressBar)refreshPane.findViewById(R.id.loadingBarIndeterminate), color);
        	hideRefreshPane();
        	
        	if (adapterView instanceof IPullToRefreshView) {
        		((IPullToRefreshView) mAdapterView).setPullToRefreshListener(this);
        		// Calling the idle state with -1 hides the pane and keeps the idle state, so the
        		// machine starts out idle with nothing shown.
        		mRefreshState = new PullRefreshStateIdle();
        		mRefreshState = mRefreshState.handleRefreshValue(-1);
        	}
        	
        }

        // Sets the paging flags to "not loading"; the adapter does not exist yet, so only
        // mPagingLoadingNext changes here.
        setPagingState(false);

        mHeaderTypesMap = mDataSource.getHeaderViewTypesMap();


		if (mAdapterView != null) {
			Method adderMethod = null;
        	try {
				// addHeaderView(View, Object, boolean) is looked up by reflection, so any
				// AdapterView that has that public method can host the header flipper. If it is
				// missing, the header map is cleared and headers stay off.
				Class<AdapterView> viewToAddTo = (Class<AdapterView>) mAdapterView.getClass();
				adderMethod = viewToAddTo.getMethod("addHeaderView", View.class, Object.class, boolean.class);
            } catch(NoSuchMethodException nse) {
            	Utils.Log.e(TAG,"Unable To Find Method: addHeaderView",nse);
            } catch(Exception e){
            	Utils.Log.e(TAG,"mAdapterView is NULL",e);
            }

            if ((mHeaderTypesMap != null) && (adderMethod != null)) {
            	// There is one slot per known header type, because each type is inflated at most
            	// once into the flipper.
            	mHeaderPositions = new int[mHeaderTypesMap.size()];
            	mHeaderOccupiedPositions = 0;
                mHeaderContainer = new ViewFlipper(inflater.getContext());
                // Measuring only the displayed child lets the header take the height of the
                // current header view, not the height of the tallest cached one.
                mHeaderContainer.setMeasureAllChildren(false);
                // A list header needs AbsListView layout params; it fills the width and wraps its
                // content.
                mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            	try {
					// The null data and false mean the header row is not selectable in the list.
					adderMethod.invoke(mAdapterView, mHeaderContainer, null, false);
                } catch(IllegalAccessException ae) {
                	Utils.Log.e(TAG,"Unable To Access Method: addHeaderView",ae);
                } catch(InvocationTargetException ie) {
                	Utils.Log.e(TAG,"Unable To Invoke Method: addHeaderView",ie);
                }			
			} else {
				mHeaderTypesMap = null;
			}
		}

        mRowItemsTypesMap = mDataSource.getRowViewTypesMap();

        // Cached for validateRowType, which clamps row types to this count.
        mRowItemsTypesMapSize = mDataSource.getRowViewTypesMap().size();

        if (mRowItemsTypesMap == null){
        }
        else if (mRowItemsTypesMap.size() == 0){
        }

        //Grid View

        if (isGrid) {
        	// The adapter and the click listener are attached to whichever view the constructor
        	// resolved, so both onItemClick overloads route to the same data source.
        	mRowItemsAdapter = new ListGlobalAdapter(mGridView.getContext());
            mGridView.setAdapter(mRowItemsAdapter);
            mGridView.setOnItemClickListener(this);
		}
        else{
        	mRowItemsAdapter = new ListGlobalAdapter(mAdapterView.getContext());
        	mAdapterView.setAdapter(mRowItemsAdapter);
            mAdapterView.setOnItemClickListener(this);
        }
    }

    public void setLoadingListener(LoadingActionListener listener){
        mLoadingListener = listener;
    }

    public LoadingActionListener getLoadingListener(){
        return mLoadingListener;
    }

    /**
     * Adds the loading, retry and no-items views to the flipper and records the child index of
     * each. Only the loading view is always present, falling back to the default layout. Example:
     * no retry view but a no-items view gives loading 0, retry VALUE_NOT_SET, no items 1.
     */
    private void buildEmptyViews(LayoutInflater inflater) {
        if (mEmptyContainer != null) {
            int pos = 0;

            if (isGrid) {
                // Registering the flipper as the empty view lets the platform show it only while
                // the adapter has no rows.
                mGridView.setEmptyView(mEmptyContainer);
            }
            else {
            	mAdapterView.setEmptyView(mEmptyContainer);
            }

            View loading = mDataSource.getLoadingView(inflater, mEmptyContainer);

            if (loading == null) {
            	loading = createDefaultLoadingView(inflater,
						mEmptyContainer);
            }
            
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mEmptyContainer.addView(loading, pos++, lp);
            mEmptyLoadingViewPosition = pos - 1;
            View retry = mDataSource.getRetryView(inflater, mEmptyContainer);
            if (retry != null) {
            	lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mEmptyContainer.addView(retry, pos++, lp);
                mEmptyRetryViewPosition = pos - 1;
            }
            View noitems = mDataSource.getNoItemsView(inflater, mEmptyContainer);
            if (noitems != null) {
            	lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mEmptyContainer.addView(noitems, pos++, lp);
                mEmptyNoItemsViewPosition = pos - 1;
            }
            // The flipper is switched through a message. The Handler is bound to the constructing
            // thread's Looper, so callbacks from any thread still change the view there.
            mEmptyViewsHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (mEmptyContainer != null) {
                        int newPos = message.what;
                        // Any index other than the retry or no-items view, including
                        // VALUE_NOT_SET, shows the loading view. So asking for a missing retry
                        // view shows loading.
                        if (newPos == VALUE_NOT_SET || (newPos != mEmptyNoItemsViewPosition && newPos != mEmptyRetryViewPosition)) {
                            newPos = mEmptyLoadingViewPosition;
                        }
                        mEmptyContainer.setDisplayedChild(newPos);
                    }
                    return false;
                }
            });
            // The flipper starts on the retry view if one exists, otherwise on the loading view.
            switchEmptyView(mEmptyRetryViewPosition);
        }
    }

    /**
     * Keeps the controller's paging flag and the adapter's footer flag the same; the adapter
     * redraws only when its flag actually changes.
     */
    private void setPagingState(boolean start) {
        mPagingLoadingNext = start;
        if (mRowItemsAdapter != null) {
            mRowItemsAdapter.setIsLoading(start);
        }
    }

    /**
     * Does nothing when no empty views were built. The index goes through the handler's fallback
     * rules.
     */
    private void switchEmptyView(int position) {
        if(mEmptyViewsHandler != null){
            mEmptyViewsHandler.sendEmptyMessage(position);
        }
    }

	//List
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// A wrapping adapter counts header and footer rows too, so the difference between its
		// count and the wrapped count is subtracted. Example: 11 wrapped rows with one header
		// gives a count of 12, so a click at 3 is reported as 2. HeaderGridView positions are
		// passed on unchanged.
		if(adapterView.getAdapter() instanceof  WrapperListAdapter && !(adapterView instanceof HeaderGridView)){
		    position = position - (adapterView.getAdapter().getCount() - ((WrapperListAdapter)adapterView.getAdapter()).getWrappedAdapter().getCount());
		}
		mDataSource.onItemClicked(mFeedIndex, adapterView, view, position, id);
		if(mDataSource.shouldSendItemViewUsage()){
	        if(mFeedData != null){
	            // The adjusted position is also used to look up the feed item for the usage
	            // report.
	            Utils.Usages.sendFeedItemViewUsage(mFeedData.getFeedItem(position));
	        }
		}
	}

	//Grid
	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        if(parent.getAdapter() instanceof  WrapperListAdapter){
            // Same header offset correction as the list overload, here for the two-way grid
            // adapter.
            position = position - (parent.getAdapter().getCount() - ((WrapperListAdapter)parent.getAdapter()).getWrappedAdapter().getCount());
        }
        mDataSource.onItemClicked(mFeedIndex ,parent, view, position, id);
        if(mDataSource.shouldSendItemViewUsage()){
            if(mFeedData != null){
                Utils.Usages.sendFeedItemViewUsage(mFeedData.getFeedItem(position));
            }
        }
	}
	
	/**
	 * A null feed is ignored. Otherwise it becomes the current feed, the rows are cleared, the
	 * loading view is requested and the header is chosen, then the first page is fetched
	 * asynchronously.
	 */
	public void displayFeed(F feed, int index) {
        if(feed != null){
            mFeedData = feed;
            mFeedIndex = index;
            switchEmptyView(mEmptyLoadingViewPosition);
            mRowItemsAdapter.clear();
			// A header type of -1 means this feed has no header.
			int headerType = mDataSource.getHeaderType(mFeedData);
			
			if (mHeaderTypesMap != null) {
				if (headerType != -1) {
					// Looks up the slot that already holds this header type. If none does,
					// positionInFeed stays equal to the count of used slots, which is the next
					// free slot. Example: types 7, then 3, then 7 use slots 0, 1, and 0 again.
					int positionInFeed = mHeaderOccupiedPositions;
	                for(int i = 0; i < mHeaderOccupiedPositions; i++) {
	                	if (mHeaderPositions[i] == headerType) {
	                		positionInFeed = i;
	                		break;
	                	}
	                }
	                	
	                if (positionInFeed == mHeaderOccupiedPositions) {
	                	mHeaderPositions[mHeaderOccupiedPositions++] = headerType;
	                	// The layout is picked from the header map's pair the same way as for
	                	// rows: second for right-to-left, first otherwise.
	                	int headerLayoutRes = mIsRTL ? mHeaderTypesMap.get(headerType).second : mHeaderTypesMap.get(headerType).first;
	                	View headerView = LayoutInflater.from(mAdapterView.getContext()).inflate(headerLayoutRes, mHeaderContainer, false);
	                	mHeaderContainer.addView(headerView, positionInFeed, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	                	
        		    	LayoutApplier.getInstance().applyColors(headerView);
	                }
	                	
	        		mHeaderContainer.setDisplayedChild(positionInFeed);
			    	View headerView = mHeaderContainer.getCurrentView();
	                // Binding happens as soon as the header is shown; a false result puts off a
	                // second bind until the first page arrives.
	                mHeaderWasSet = mDataSource.bindHeaderView(headerView, mFeedData, headerType);
	        		mHeaderContainer.setVisibility(View.VISIBLE);	
	        		
	            } else {
	            	// With no header the flag is set so the data callback does not try to bind
	            	// one.
	            	mHeaderWasSet = true;
	        		mHeaderContainer.setVisibility(View.GONE);	
	            }
	            
			}
            // Paging is reset before the new feed loads, so a pending next-page result from the
            // earlier feed is dropped by requestNext's callback.
            mPagingHasMore = false;
            setPagingState(false);

            mFeedData.getFeedInitialItems(new IPageData.IPageFeedData.IPageFeedCallback<Object, T>() {
                @Override
                public void getFeedItemsResult(Object headerData, List<T> newData, boolean canLoadMore, boolean isCachedData) {
                    // A newer displayFeed call may have replaced the feed while this request was
                    // pending; results for the old feed are discarded.
                    if (mFeedData != feed) {
                        return;
                    }
                    mPagingHasMore = canLoadMore;

                    // A null list means the load failed and shows the retry view; an empty list
                    // shows the no-items view. In both cases the adapter stays cleared.
                    if (newData == null) {
                        switchEmptyView(mEmptyRetryViewPosition);
                    } else if (newData.size() == 0) {
                        switchEmptyView(mEmptyNoItemsViewPosition);
                    } else {
                    	if ((mHeaderTypesMap != null) && (mHeaderWasSet == false)) {
	            			mDataSource.bindHeaderView(mHeaderContainer.getCurrentView(), mFeedData, headerType);
	            			mHeaderWasSet = true;
                    	}
                        // reset is true so the first page replaces whatever rows were there.
                        mDataHandler.handleData(mRowItemsAdapter, newData, true);
                    }
                }
            });
        }
	}
	
    /**
     * A refresh that keeps the current rows on screen until the new ones arrive.
     */
    public final void refreshData() {
        refreshData(true);
    }

    /**
     * With keepOldData true the rows stay visible and are replaced when data arrives; with false
     * they are cleared now and the new rows are appended without a reset. Calls made while a
     * refresh is pending are ignored.
     */
    public final void refreshData(final boolean keepOldData) {
        if(!mCurrentlyRefreshing){

            mCurrentlyRefreshing = true;

            setPagingState(false);
            switchEmptyView(mEmptyLoadingViewPosition);

            if(!keepOldData){
                mRowItemsAdapter.clear();
            }


            // During a refresh the pane shows only the indeterminate bar and hides the two
            // pull-progress bars.
            if(mRefreshPane != null){
                mRefreshPane.setVisibility(View.VISIBLE);
                mRefreshPane.findViewById(R.id.loadingBar1).setVisibility(View.GONE);
                mRefreshPane.findViewById(R.id.loadingBar2).setVisibility(View.GONE);
                mRefreshPane.findViewById(R.id.loadingBarIndeterminate).setVisibility(View.VISIBLE);
            }

            mLoadingStartTime = System.currentTimeMillis();

            mFeedData.refreshFeedItems(new IPageData.IPageFeedData.IPageFeedCallback<Object, T>() {
                @Override
                public void getFeedItemsResult(Object headerData, List<T> newData, boolean canLoadMore, boolean isCachedData) {

                    // Clearing mCurrentlyRefreshing here is what allows the next refreshData call
                    // to start.
                    mPagingHasMore = canLoadMore;
                    mCurrentlyRefreshing = false;

                    if (mRefreshState != null) {
                        // With pull-to-refresh the state machine is moved back to idle, which also
                        // hides the pane; without it the pane is hidden directly.
                        mRefreshState = new PullRefreshStateIdle().handleRefreshValue(-1);
                    }
                    else{
                        if(mRefreshPane != null){
                            hideRefreshPane();
                        }
                    }
                    if (newData == null) {
                        switchEmptyView(mEmptyRetryViewPosition);
                    } else if (newData.size() == 0) {
                        switchEmptyView(mEmptyNoItemsViewPosition);
                    } else {
                        // Finds the header type of the visible flipper child through
                        // mHeaderPositions, so the header is rebound with this feed's new data.
                        // Stays -1 when no header is shown.
                        int visibleHeaderType = -1;
                        if (mHeaderContainer != null && mHeaderContainer.getVisibility() == View.VISIBLE) {
                            int childIndex = mHeaderContainer.getDisplayedChild();
                            if (childIndex >= 0 && childIndex < mHeaderOccupiedPositions) {
                                visibleHeaderType = mHeaderPositions[childIndex];
                            }
                        }
                        if (visibleHeaderType != -1) {
                            mDataSource.bindHeaderView(mHeaderContainer.getCurrentView(), mFeedData, visibleHeaderType);
                        }
                        // keepOldData is passed as reset, matching whether the adapter was cleared
                        // at the start.
                        mDataHandler.handleData(mRowItemsAdapter, newData, keepOldData);
                        mDataSource.onDataFinishedLoading();
                    }
                }
            });
        }
    }

    /**
     * Fetches the next page only when the feed said more exists and no next-page request is
     * pending, so repeated getView calls near the end start at most one request.
     */
    private void requestNext() {
        if(mPagingHasMore && !mPagingLoadingNext){
            mLoadingStartTime = System.currentTimeMillis();
            // Turns on the adapter's footer loading row while the page is pending.
            setPagingState(true);
            mFeedData.getFeedNextItems(new IPageData.IPageFeedData.IPageFeedCallback<Object, T>() {
                @Override
                public void getFeedItemsResult(Object headerData, List<T> newData, boolean canLoadMore, boolean isCachedData) {
                    // If displayFeed or refreshData reset paging in the meantime, this page
                    // belongs to an older load and is dropped.
                    if (mPagingLoadingNext) {
                        setPagingState(false);
                        mPagingHasMore = canLoadMore;
                        // Appends the page without resetting, so earlier pages stay in the
                        // adapter.
                        mDataHandler.handleData(mRowItemsAdapter, newData, false);
                        if (mLoadingListener != null) {
                            mLoadingListener.loadingFinished(LoadingActionListener.ACTION_SHOW_MORE, (System.currentTimeMillis() - mLoadingStartTime));
                        }
                    }
                }
            });
        }
    }

    public ListGlobalAdapter getAdapter() {
        return mRowItemsAdapter;
    }

    public void openFirstIfNotSelected(){
        // Works only for the AdapterView case and only when the adapter has at least one row.
        if(mAdapterView != null && mRowItemsAdapter != null && mRowItemsAdapter.getCount() > 0){
            mDataSource.openFirstIfNotSelected(mFeedIndex, mAdapterView);
        }
    }
    
    /**
     * Rebinds the displayed header view with the current feed, using the data source's header type
     * for it.
     */
    public void refreshHeader() {
    	if (mHeaderTypesMap != null) {
    		mDataSource.bindHeaderView(mHeaderContainer.getCurrentView(), mFeedData, mDataSource.getHeaderType(mFeedData));
    	}
    }
 
      /*
       * PullToRefresh API calls 
       */

      @Override
      public void trackRefresh(int value){
    	  // Each state returns the state that should handle the next pull value, so the machine
    	  // moves forward one value at a time.
    	  mRefreshState = mRefreshState.handleRefreshValue(value);
      }

      private void hideRefreshPane() {

    	  if(mRefreshPane != null){
    		  // Passing null to showRefreshState goes with the pane being hidden.
    		  Injector.getInstance().inject(IPageEnvironment.class).showRefreshState(null);
    		  mRefreshPane.setVisibility(View.GONE);
    	  }
      }

      /**
       * Shows pull progress, where 50 is a full pull. Example: value 20 with a max of 100 gives
       * progress 40 on both determinate bars, and the indeterminate bar is hidden.
       */
      private void updateRefreshPane(int value) {

          if(mRefreshPane != null){
              mRefreshPane.setVisibility(View.VISIBLE);

              String string = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextPullToRefresh}",null,null);
              Injector.getInstance().inject(IPageEnvironment.class).showRefreshState(string);

              //indeterminate to determinate
              ProgressBar prog = (ProgressBar) mRefreshPane.findViewById(R.id.loadingBar1);
              int progressValue = (int) ((float) value / 50.0F * prog.getMax());
              prog.setProgress(progressValue);
              prog.setVisibility(View.VISIBLE);

              prog = (ProgressBar) mRefreshPane.findViewById(R.id.loadingBar2);
              prog.setProgress(progressValue);
              prog.setIndeterminate(false);
              prog.setVisibility(View.VISIBLE);

              //no indeterminate
              prog = (ProgressBar) mRefreshPane.findViewById(R.id.loadingBarIndeterminate);
              prog.setVisibility(View.GONE);
          }
      }

      private void startRefreshFromPane() {
          if(mRefreshPane != null){
              String string = Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextRefreshing}",null,null);
              Injector.getInstance().inject(IPageEnvironment.class).showRefreshState(string);
              // refreshData ignores this call while a refresh is already pending.
              refreshData();
          }
      }

      /**
       * One state of the pull-to-refresh machine. handleRefreshValue returns the next state, which
       * may be the same object.
       */
      private abstract class PullRefreshState {

          public abstract PullRefreshState handleRefreshValue(int value);

      }

      private class PullRefreshStateIdle extends PullRefreshState {

          @Override
          public PullRefreshState handleRefreshValue(int value) {
              // A non-negative value starts tracking and passes the same value on, so the first
              // pull already moves the progress bars. A negative value keeps idle and hides the
              // pane.
              PullRefreshState result = PullRefreshStateIdle.this;
              if(value >= 0){
                  PullRefreshState state = new PullRefreshStateTracking();
                  state = state.handleRefreshValue(value);
                  result = state;
              } else{
                  hideRefreshPane();
              }
              return result;
          }
      }

      private class PullRefreshStateTracking extends PullRefreshState {

          @Override
          public PullRefreshState handleRefreshValue(int value) {
              PullRefreshState result = PullRefreshStateTracking.this;
              // At 50 or more the pull counts as complete and a refresh starts; a negative value
              // means the pull was released early and the pane is hidden; values 0 to 49 only
              // update the progress.
              if(value >= 50){
                  PullRefreshState state = new PullRefreshStateRefreshing();
                  state = state.handleRefreshValue(value);
                  result = state;
              } else if(value < 0){
                  PullRefreshState state = new PullRefreshStateIdle();
                  state = state.handleRefreshValue(value);
                  result = state;
              }
              else{
                  updateRefreshPane(value);
              }
              return result;
          }

      }

      private class PullRefreshStateRefreshing extends PullRefreshState {

          @Override
          public PullRefreshState handleRefreshValue(int value) {
              // Every value received in this state calls refreshData again, which does nothing
              // until the running refresh finishes. The refresh callback then puts the machine
              // back to idle.
              startRefreshFromPane();
              return PullRefreshStateRefreshing.this;
          }

      }

      /*
       * Adapter for the list view with loading state
       */
	
	public class ListGlobalAdapter extends ArrayAdapter<T>{
		
		/**
		 * getView asks for the next page once a row within this many positions of the end is
		 * bound.
		 */
		public static final int PAGING_AHEAD = 3;

		private boolean mIsLoading = false;

		public ListGlobalAdapter(Context context) {
			super(context, 0);
		}
		
		public void setIsLoading(boolean isLoading){
            // notifyDataSetChanged is called only on a real change, because the footer row appears
            // or disappears with this flag.
            boolean needsUpdateUi = mIsLoading != isLoading;
            mIsLoading = isLoading;
            if(needsUpdateUi){
                notifyDataSetChanged();
            }
		}
		
		@Override
		public int getViewTypeCount(){
			// One view type per row layout plus one extra for the loading footer.
			return 1 + mRowItemsTypesMap.size();
		}
		
		@Override
		public int getItemViewType(int position){

			if(mIsLoading && (position == getCount() - 1)){
				// The footer takes the type index just after the row types. Example: 3 row types
				// means rows use 0 to 2 and the footer uses 3.
				return mRowItemsTypesMap.size(); //footer type is the last of the row types
			}
			else{
				int returnType = mDataSource.getRowType(getItem(position), position);
				return validateRowType(returnType);				
			}						
		}
	
		/**
		 * Clamps a data-source row type into the map's range: values of 0 or less become 0, and
		 * values of at least the map size become the last type. Example with 3 types: 5 becomes 2,
		 * and -1 becomes 0.
		 */
		private int validateRowType(int rowType) {
			int result = 0;
			if (rowType > 0) {
				try	{
					result = rowType >= mRowItemsTypesMapSize ? mRowItemsTypesMapSize - 1 : rowType;
				} catch (Exception e) {}
			}		
			return result;
		}		
		
		@Override
		public int getCount(){
			int count = super.getCount();
			// The footer row is added only while loading and only when real rows exist, so an
			// empty list still shows the empty view.
			if(mIsLoading && count > 0){
				++count;
			}
			return count;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return mDataSource.isRowEnabled(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			
			View newview = convertView;
			// A recycled view is reused for the footer only when the list offers one for the
			// footer type. Its visibility follows mPagingLoadingNext.
			if(mIsLoading && (position == getCount() - 1)){ //in this state, the position is the last one, adding it only if needed
				if(convertView == null){
				    newview = mDataSource.getListLoadingView(LayoutInflater.from(parent.getContext()), null);
				}
				newview.setVisibility(mPagingLoadingNext ? View.VISIBLE : View.GONE);
			}
			else{
				final T t = getItem(position);
                int type = validateRowType(mDataSource.getRowType(t, position));
                // A new row view is inflated from the type's LTR or RTL layout, prepared once by
                // processNewRowType and colored. Recycled views skip these steps and are only
                // rebound.
                if(newview == null){
                    int layoutId = mIsRTL ? mRowItemsTypesMap.get(type).second : mRowItemsTypesMap.get(type).first;
                    newview = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
                    mDataSource.processNewRowType(newview, type);
                    LayoutApplier.getInstance().applyColors(newview);
                }
                mDataSource.bindRow(newview, type, t, position, parent);
                // Example: with a count of 20, binding position 18 or 19 calls requestNext
                // (position > 17), which has its own guard against starting duplicate requests.
                if (position > getCount() - PAGING_AHEAD) {
                    requestNext();
                }
			}

			return newview;
		}
	}


    /*
     * callback for loading items interface
     */

    public interface LoadingActionListener{
        public static final int ACTION_TAB_CHANGE_LOAD = 0;
        public static final int ACTION_SHOW_MORE = 1;
        public static final int ACTION_REFRESH = 2;

        /**
         * Receives the action code and its duration in milliseconds; requestNext reports
         * ACTION_SHOW_MORE with the time since the request started.
         */
        public void loadingFinished(int action, long loadingTime);
    }


    /**
     * Everything the controller hands off: header and row layouts and binding, click handling,
     * empty-state views and the policy flags it reads in the constructor and on clicks.
     */
    public static interface AdapterDataSource<F extends IPageData.IPageFeedData, T>{
        public static interface OnDataCompletionHandler<T>{
            /**
             * reset asks the handler to clear the adapter before adding the data.
             */
            public void handleData(ArrayAdapter<T> adapterToAdd, List<T> data, boolean reset);
        }

        /**
         * Returns whether the header could be bound; false makes displayFeed bind it again once
         * the first page arrives.
         */
        public boolean bindHeaderView(View view, F feedData, int type);
        public void onItemClicked(int feedIndex, AdapterView<?> parent, View view, int position, long id);
        public void onItemClicked(int feedIndex, TwoWayAdapterView<?> parent, View view, int position, long id);

        /**
         * Maps each header type to a pair of layout ids: first is left-to-right, second is
         * right-to-left. Null disables headers.
         */
        public Map<Integer, Pair<Integer,Integer>> getHeaderViewTypesMap();
        public int getHeaderType(F feedData);
        
        //adapter
        public int getRowType(T item, int position);
        /**
         * Must not be null; the constructor reads its size directly, and the adapter sizes its
         * view types and clamps row types by it.
         */
        public Map<Integer, Pair<Integer,Integer>> getRowViewTypesMap();
        public void processNewRowType(View view, int type);
        public void bindRow(View view, int type, T item, int position, ViewGroup parent);
        public boolean isRowEnabled(int position);

        //data
        public OnDataCompletionHandler<T> getDataHandler();

        //data handling
        public void openFirstIfNotSelected(int feedIndex, AdapterView adapter);

        //empty and loading views
        View getLoadingView(LayoutInflater theInflater, ViewGroup theParent);
        /**
         * Supplies the footer row shown while a next page loads; it is inflated with no parent.
         */
        View getListLoadingView(LayoutInflater theInflater, ViewGroup theParent);
        /**
         * Returning null leaves out the retry view, so failed loads show the loading view instead.
         */
        View getRetryView(LayoutInflater theInflater, ViewGroup theParent);
        public View getNoItemsView(LayoutInflater theInflater, ViewGroup theParent);
        
        /**
         * Called after a refresh delivers a non-empty result, once the rows are in the adapter.
         */
        public void onDataFinishedLoading();
        public boolean shouldHaveEmptyViews();

        /**
         * When true, each item click also sends a usage report for the clicked feed item.
         */
        public boolean shouldSendItemViewUsage();


    }


}
