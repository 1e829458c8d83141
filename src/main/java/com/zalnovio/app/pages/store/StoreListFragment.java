/*
 * Shows a store feed as a list of category and item rows, with an optional header holding an item
 * count and a sort control, and a separate empty-state view when the feed has nothing to list. The
 * overrides give the base list fragment its row and header layout maps and type choices.
 * processNewRowType caches child views on each new row, and bindRow reads them back.
 * bindHeaderView also rebuilds the top-bar search and cart actions. Outside a search feed, Enter
 * in the search bar opens a new search feed through the controller. Inside one, Enter rewrites the
 * active feed's query and refreshes in place. mErrorPageDesc is shared by getNoItemsView and
 * startSearch, so the no-result subtitle follows the latest query.
 */
package com.zalnovio.app.pages.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.IPageEnvironment.Action;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreHeader;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.StoreSortLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment takes its controller and search flag through a non-default constructor and keeps
 * them only in fields; that constructor is what this lint suppression covers.
 */
@SuppressLint("ValidFragment")
public class StoreListFragment extends BaseListFragment<IStoreFeedData, IStoreFeedItemData> {

	/**
	 * Translation keys in the {$Name} form, resolved through StoreUtils or getFeedTranslatedString
	 * against the feed's override translation.
	 */
	private static final String LMS_STORE_SEARCH_RESULTS_ITEMS_COUNT_KEY = "{$StoreSearchItemsCount}";
	private static final String LMS_STORE_SEARCH_NO_RESULT_SUBTITLE = "{$StoreSearchNoResultSubtitle}";
	private static final String LMS_COLLECTIONS_SEARCH_NO_RESULTS_FOUND = "{$StoreSearchNoResultsFound}";
	private static final String LMS_COLLECTIONS_CATEGORY_ITEMS_COUNT_KEY = "{$CollectionsCategoryItemsCount}";
	
	private static final String LMS_STORE_ERROR_CATEGORY_EMPTY = "{$StoreErrorCategoryEmpty}";
	private static final String LMS_STORE_ERROR_COME_BACK_SOON = "{$StoreErrorComeBackSoon}";
	private static final String LMS_STORE_ERROR_KEEP_SHOPPING = "{$StoreErrorKeepShopping}";
	private static final String LMS_STORE_ERROR_NOTHING_TO_BUY_YET = "{$StoreErrorNothingToBuyYet}";
	private static final String LMS_STORE_ERROR_SORRY_NO_PRODUCTS_HERE = "{$StoreErrorSorryNoProductsHere}";
	
	/**
	 * Parameter names put into the translation maps; the translated strings fill them with an item
	 * count or the current search query.
	 */
	private static final String COUNT_KEY = "count";
	private static final String QUERY_STRING_KEY = "query_string";

	/**
	 * Row types returned by getRowType, and keys of getRowViewTypesMap.
	 */
	private static final int LAYOUT_TYPE_CATEGORY = 1;
	private static final int LAYOUT_TYPE_ITEM = 0;

	/**
	 * Header type shares the value 1 with LAYOUT_TYPE_CATEGORY, but it is only used as a key of
	 * the header map, where LAYOUT_TYPE_ITEM (0) is the non-root header type.
	 */
	private static final int LAYOUT_TYPE_ROOT = 1;

	/**
	 * Header type string marking the root level; getHeaderType treats a null type the same way.
	 */
	private static final String TYPE_ROOT = "1";

	/**
	 * Cached on each row view under VIEW_HOLDER_TAG. The price and count views are not held here,
	 * so bindRow looks them up on every bind.
	 */
	private static class CatalogItemViewHolder {
		ImageView catalogItemImage;
		EllipsizingTextView catalogItemName;
		ImageView catalogItemDefaultImage;
	}
    
    private IStoreController mController;
    private Action mCartAction;
    
    /**
     * Fixed at construction; true when this fragment lists search results rather than a category.
     */
    private boolean mIsSearch = false;
    /**
     * Label of the last sort the user chose, handed back to StoreSortLayout.populate each time the
     * header is rebound so the control keeps showing it; empty until a sort is picked.
     */
    private String mSelectedSortText = "";
    /**
     * Set only when getNoItemsView builds the empty-state view; startSearch rewrites its text when
     * the query changes.
     */
    private TextView mErrorPageDesc;
    
    public void setConfiguration(Configuration configuration) {
        super.setConfiguration(configuration);
    }
    
    /**
     * The controller goes to the base class and is also kept here with its store type for cart,
     * search and sort calls.
     */
    public StoreListFragment(IStoreController controller, boolean isSearch){
    	super(controller);
    	mController = controller;
    	mIsSearch = isSearch;
    }
    
    @Override
    public boolean shouldSendItemViewUsage() {
        return false;
    }

    @Override
    protected int getStubId() {
        return R.layout.store_feed_display_list;
    }
    
    @Override
    protected void buildActions(final IPageEnvironment pageEnvironment, IStoreFeedData feedData){
    	// Without a view the page is not shown, so no actions are built.
    	if(getView() == null){
            return;
        }

    	// Clears earlier actions first, because this runs on every header bind and would otherwise
    	// stack duplicate search and cart buttons.
    	pageEnvironment.emptyActions();
		// The search button appears only when there is feed data, its header does not hide search,
		// and the feed has at least one item; an empty feed gets just the cart.
		if(feedData != null && !feedData.getHeader().getHideSearch() && feedData.getFeedItemsCount() != 0){
	        // The search view is inflated once here, and every press of the search action shows
	        // that same instance.
	        final View customView = getSearchView();
	        pageEnvironment.addAction(new Action.Builder()
	        .setActionResponder(new Action.ActionResponder() {
				
				@Override
				public void onActionPressed(Action action) {
					Injector.getInstance().inject(IPageEnvironment.class).showCustomView(customView);					
				}
			})
	        .setActionTitle("{$Search}", getFeedOverrideTranslation())
	        .setActionId(Action.ACTION_SEARCH)
	        .setActionPriority(1)
	        .setActionIcon(R.drawable.search)
	        .build()
	    	);
		}
    	
		// The cart action is added whether or not search is shown, and is kept in mCartAction.
		mCartAction = new Action.Builder()
	        .setActionResponder(new Action.ActionResponder() {
				
				@Override
				public void onActionPressed(Action action) {
					mController.openCartFeed(getActivity());
				}
			})
	        .setActionTitle("cart", getFeedOverrideTranslation())
	        .setActionId(Action.ACTION_CART)
	        .setActionIcon(R.drawable.cart)
	        .setActionPriority(1)
	        .build();
		
		pageEnvironment.addAction(mCartAction);
		// Runs after the cart action is added, so the badge update finds the cart button in the
		// page environment.
		mController.updateCartBadge(pageEnvironment, getActivity());
    }
    
    /**
     * Inflates the bar for the current text direction, then either fills in the active query or
     * auto-focuses the field. It also wires focus loss, the cancel icon and Enter. Each call
     * returns a new view.
     */
    public View getSearchView(){
		// change gravity to match rtl
        int searchLayoutId = mIsRTL ? R.layout.header_action_search_rtl : R.layout.header_action_search_ltr;
        View view = View.inflate(getActivity(), searchLayoutId, null);
        
        ImageView cancelImage = (ImageView) view.findViewById(R.id.search_cancel_image);
        final EditText searchEditText = (EditText) view.findViewById(R.id.search_text);
        
        if(mIsSearch) {
        	// In a search feed the field starts with the active query, so the user can edit it.
        	searchEditText.setText(mController.getActiveFeed().getSearchString());
        } else {
        	// Outside search, the field is focused and the soft keyboard is shown on the first
        	// layout pass after the view is attached; by then the field's visibility is known.
        	final ViewTreeObserver vto = searchEditText.getViewTreeObserver(); 
        	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    			
    			@SuppressWarnings("deprecation")
				@Override
    			public void onGlobalLayout() {
    				if(searchEditText.getVisibility() == View.VISIBLE){
    					searchEditText.requestFocus();
    					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    					imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    				}
    				final ViewTreeObserver obs = searchEditText.getViewTreeObserver();
    				// The listener removes itself, so focusing happens once and later layout
    				// passes do not reopen the keyboard; the older removal method is why
    				// deprecation warnings are suppressed above.
    				obs.removeGlobalOnLayoutListener(this);
    			}
    		});
        }

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the keyboard from this field's window.
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
        
        cancelImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel removes the search bar and keyboard. If the active feed holds a non-blank
				// query, the back stack is popped at once, leaving the search results page.
				Injector.getInstance().inject(IPageEnvironment.class).removeCustomView();
				closeKeyboard();
				IStoreFeedData activeFeed = mController.getActiveFeed();
				if(!Utils.Strings.isBlankString(activeFeed.getSearchString())){
					getActivity().getSupportFragmentManager().popBackStackImmediate();
				}
			}
		});
        
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // If the event is a key-down event on the "enter" button
               if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                   (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    startSearch(searchEditText);
                    return true;
                }
                return false;
            }
        });

        return view;
	}
    
    /**
     * Outside search, opens a new search feed built from the active feed and the typed text.
     * Inside search, stores the text as the active feed's query, rewrites the no-result subtitle
     * with it, then refreshes. Typing "shoes" puts "shoes" under query_string.
     */
    private void startSearch(EditText searchEditText){
    	closeKeyboard();
		if(!mIsSearch){
			mController.openSearchFeed(getActivity(), mController.getActiveFeed(), searchEditText.getText().toString());
		} else {
			mController.getActiveFeed().setSearchString(searchEditText.getText().toString());
			HashMap<String,String> translationParams = new HashMap<String, String>();
			translationParams.put(QUERY_STRING_KEY, mController.getActiveFeed().getSearchString());
			
			StoreUtils.setTranslatedString(mErrorPageDesc, LMS_STORE_SEARCH_NO_RESULT_SUBTITLE, getFeedOverrideTranslation(), translationParams);
			
			refreshData(false);
		}
    }

	@Override
	public int getRowType(IStoreFeedItemData object, int position) {
		// isItem true gives 0 (item layout), false gives 1 (category layout); both values must be
		// keys of getRowViewTypesMap.
		return object.isItem() ? LAYOUT_TYPE_ITEM : LAYOUT_TYPE_CATEGORY;
	}

	/**
	 * Hides the keyboard for whichever view in the activity has focus; does nothing when no view
	 * has focus.
	 */
	private void closeKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = getActivity().getCurrentFocus();
		if (focusedView != null){
			inputMgr.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		// Each row type maps to a pair of layouts, the plain one first and the _rtl one second.
		Map<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
		layouts.put(LAYOUT_TYPE_CATEGORY, new Pair<Integer, Integer>(R.layout.store_page_list_category, R.layout.store_page_list_category_rtl));
		layouts.put(LAYOUT_TYPE_ITEM, new Pair<Integer, Integer>(R.layout.store_page_list_item, R.layout.store_page_list_item_rtl));
		return layouts;
	}
    
	@Override
    public void onDetach() {    	
        super.onDetach();
        // Drops the search bar from the shared page environment so it does not stay on screen
        // after this fragment leaves.
        Injector.getInstance().inject(IPageEnvironment.class).removeCustomView();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// A search feed puts a fresh search bar back on every resume, since onDetach and
		// StoreSuccessBuyFragment remove it. The cart badge is refreshed on each resume as well.
		if(mIsSearch){
			View customView = getSearchView();
			Injector.getInstance().inject(IPageEnvironment.class).showCustomView(customView);
		}
		mController.updateCartBadge(Injector.getInstance().inject(IPageEnvironment.class), getActivity());
	}
	
	@Override
	public void processNewRowType(View rowView, int rowType) {
		// Runs for new row views; bindRow depends on the holder stored here under VIEW_HOLDER_TAG.
		CatalogItemViewHolder catalogViewHolder = new CatalogItemViewHolder();        
		catalogViewHolder.catalogItemName = (EllipsizingTextView) rowView.findViewById(R.id.catalog_name); 
		catalogViewHolder.catalogItemImage = (ImageView) rowView.findViewById(R.id.catalog_item_image);
		catalogViewHolder.catalogItemDefaultImage = (ImageView) rowView.findViewById(R.id.catalog_item_default_image);
		rowView.setTag(VIEW_HOLDER_TAG, catalogViewHolder);
	}

	@Override
	public void bindRow(View rowView, int rowType, IStoreFeedItemData object,
			int position, ViewGroup viewGroup) {
		// Assumes processNewRowType already tagged this view; the holder gives the name and image
		// views without another lookup.
		CatalogItemViewHolder catalogViewHolder = (CatalogItemViewHolder)rowView.getTag(VIEW_HOLDER_TAG);
        
		setValueIfNotEmpty(catalogViewHolder.catalogItemName, object.getName());
		if(object.isItem()){
	    	TextView catalogItemPrice = (TextView) rowView.findViewById(R.id.catalog_item_price);
			// A price of 0 or NaN hides the price. Otherwise it is the currency sign followed by
			// the localized number, so sign "$" with 12.5 gives "$" plus formatNumber(12.5f).
			if(object.getPriceValue() == 0 || Double.isNaN(object.getPriceValue())){
				catalogItemPrice.setVisibility(View.GONE);
			}else{
	    		catalogItemPrice.setVisibility(View.VISIBLE);
	    		String itemPriceStr = object.getCurrencySign() + Injector.getInstance().inject(ILocalization.class).formatNumber((float)object.getPriceValue());
	    		setValueIfNotEmpty(catalogItemPrice, itemPriceStr);
	    	}
		} else{
			TextView catalogItemCount = (TextView) rowView.findViewById(R.id.catalog_items_count);
			// Category rows show a count unless hidden. A category with 7 items fills count=7 into
			// the category items-count string.
			if(object.getHideCounters()) {
				catalogItemCount.setVisibility(View.GONE);
			} else {
				catalogItemCount.setVisibility(View.VISIBLE);
		
				HashMap<String,String> catalogItemCountStringParams = new HashMap<String, String>();
				catalogItemCountStringParams.put(COUNT_KEY, String.valueOf(object.getTotalItems()));
				String catalogItemCountString = getFeedTranslatedString(LMS_COLLECTIONS_CATEGORY_ITEMS_COUNT_KEY, catalogItemCountStringParams);
				setValueIfNotEmpty(catalogItemCount, catalogItemCountString);
			}
		}
		
		// A blank thumbnail shows the default image; otherwise the thumbnail is loaded. Both
		// branches set both views' visibility, so a row view never keeps the previous row's image
		// state.
		if(Utils.Strings.isBlankString(object.getThumbnailImage())){
			catalogViewHolder.catalogItemImage.setVisibility(View.GONE);
        	catalogViewHolder.catalogItemDefaultImage.setVisibility(View.VISIBLE);
		}else{
			ImageLoader.getInstance().loadImage(catalogViewHolder.catalogItemImage, object.getThumbnailImage());
			
			catalogViewHolder.catalogItemImage.setVisibility(View.VISIBLE);
        	catalogViewHolder.catalogItemDefaultImage.setVisibility(View.GONE);
		}
	}
	
	@Override
    public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
        // Both header types map to the same layout pair; two keys are needed only because
        // getHeaderType can return either.
        final Map<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
        layouts.put(LAYOUT_TYPE_ITEM, new Pair<Integer, Integer>(R.layout.store_list_header, R.layout.store_list_header_rtl));
        layouts.put(LAYOUT_TYPE_ROOT, new Pair<Integer, Integer>(R.layout.store_list_header, R.layout.store_list_header_rtl));
        return layouts;
    }
	
	@Override
	public int getHeaderType(IStoreFeedData feedData) {
		// A null type or "1" gives LAYOUT_TYPE_ROOT (1); any other type, such as "2", gives
		// LAYOUT_TYPE_ITEM (0).
		return (feedData.getHeader().getType() == null || feedData.getHeader().getType().equals(TYPE_ROOT)) ? LAYOUT_TYPE_ROOT : LAYOUT_TYPE_ITEM;
	}

	/**
	 * Rebuilds the top-bar actions on every bind. The root header is hidden unless this is a
	 * search. Otherwise the header is hidden only when both counters and sort are hidden, and each
	 * of the two parts is shown or hidden on its own. The return value is false in every case.
	 */
	@Override
	public boolean bindHeaderView(View headerView,	IStoreFeedData catalogsFeedData, int headerType) {
		// set actions according to feed
		buildActions(Injector.getInstance().inject(IPageEnvironment.class), catalogsFeedData);
		
		if (LAYOUT_TYPE_ROOT == headerType && !mIsSearch) {
			headerView.setVisibility(View.GONE);
		} else {
			IStoreHeader header = catalogsFeedData.getHeader();	
			if(header.getHideCounters() && header.getHideSort()){
				headerView.setVisibility(View.GONE);
			} else {
				headerView.setVisibility(View.VISIBLE);
				TextView itemCount = (TextView) headerView.findViewById(R.id.category_item_count);
				if(header.getHideCounters()) {
					itemCount.setVisibility(View.GONE);
				} else {
					itemCount.setVisibility(View.VISIBLE);
					
					HashMap<String,String> totalItemsStringParams = new HashMap<String, String>();
					totalItemsStringParams.put(COUNT_KEY, String.valueOf(catalogsFeedData.getHeader().getTotalItems()));
					String totalItemsString = "";
					// Search results and categories use different count strings, filled with the
					// same header total under count.
					if(mIsSearch){
						totalItemsString = getFeedTranslatedString(LMS_STORE_SEARCH_RESULTS_ITEMS_COUNT_KEY, totalItemsStringParams);
					} else {
						totalItemsString = getFeedTranslatedString(LMS_COLLECTIONS_CATEGORY_ITEMS_COUNT_KEY, totalItemsStringParams);
					}
					
					itemCount.setText(totalItemsString);
				}
				
				StoreSortLayout sortLayout = (StoreSortLayout) headerView.findViewById(R.id.sort_root_layout);
				if(header.getHideSort()){
					sortLayout.setVisibility(View.GONE);
				} else {
					sortLayout.setVisibility(View.VISIBLE);
					
					sortLayout.populate(mSelectedSortText, getActivity(), getFeedOverrideTranslation(), new StoreSortLayout.SortValueChangedListener() {
						
						@Override
						public void OnSortValueChanged(String sortField, int sortOrder, String sortText) {
							// Acts only when the chosen field or order differs from the active
							// feed's. Picking the current sort again changes nothing and does not
							// refresh. A change stores the params and label, then calls
							// refreshData(true).
							if(!mController.getActiveFeed().getSortField().equals(sortField) || 
									mController.getActiveFeed().getSortOrder() != sortOrder){
								mController.getActiveFeed().setSortParams(sortField, sortOrder);
								mSelectedSortText = sortText;
								refreshData(true);
				           	 	}
						}
					});
				}
			}	
			// Colors are applied after the visibility changes, and only on the branch where the
			// header can be shown.
			LayoutApplier.getInstance().applyColors(headerView);
		}		
		return false;
	}

	/**
	 * Picks one of three empty states. A search shows the no-results title and a subtitle with the
	 * query. A category whose collection id differs from its parent id shows the empty-category
	 * text. Anything else, including a null active feed, shows the nothing-to-buy text. Only the
	 * first two make the keep-shopping button visible. It pops the back stack.
	 */
	@Override
	public View getNoItemsView(LayoutInflater inflater, ViewGroup parent) {
		View view =  inflater.inflate(R.layout.store_no_items, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.no_items_image);
		TextView title = (TextView) view.findViewById(R.id.no_items_title);
		mErrorPageDesc = (TextView) view.findViewById(R.id.no_items_description);
		TextView keepShoppingText = (TextView) view.findViewById(R.id.keep_shopping_text);
		StoreUtils.setTranslatedString(keepShoppingText, LMS_STORE_ERROR_KEEP_SHOPPING, getFeedOverrideTranslation());
		FrameLayout keepShoppingLayout = (FrameLayout) view.findViewById(R.id.keep_shopping_layout);
		// Hidden by default; the search and sub-category branches below turn it back on.
		keepShoppingLayout.setVisibility(View.GONE);
		keepShoppingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		int iconResId;
		
		IStoreFeedData feedData = mController.getActiveFeed();
		HashMap<String,String> translationParams = new HashMap<String, String>();
		if(mIsSearch){
			translationParams.put(QUERY_STRING_KEY, feedData.getSearchString());
			
			StoreUtils.setTranslatedString(title, LMS_COLLECTIONS_SEARCH_NO_RESULTS_FOUND, getFeedOverrideTranslation());			
			StoreUtils.setTranslatedString(mErrorPageDesc, LMS_STORE_SEARCH_NO_RESULT_SUBTITLE, getFeedOverrideTranslation(), translationParams);
			
			keepShoppingLayout.setVisibility(View.VISIBLE);
			iconResId = R.raw.search;
		} else if(feedData != null && !feedData.getCollectionId().equals(feedData.getParentId())){
			keepShoppingLayout.setVisibility(View.VISIBLE);
			
			StoreUtils.setTranslatedString(title, LMS_STORE_ERROR_SORRY_NO_PRODUCTS_HERE, getFeedOverrideTranslation());		
			StoreUtils.setTranslatedString(mErrorPageDesc, LMS_STORE_ERROR_CATEGORY_EMPTY, getFeedOverrideTranslation());
			
			iconResId = R.raw.noitems;
		} else {
			StoreUtils.setTranslatedString(title, LMS_STORE_ERROR_NOTHING_TO_BUY_YET, getFeedOverrideTranslation());
			StoreUtils.setTranslatedString(mErrorPageDesc, LMS_STORE_ERROR_COME_BACK_SOON, getFeedOverrideTranslation());
			
			iconResId = R.raw.noitems;
		}
		
		// Loaded from a raw resource id rather than a URL, picked by the branch above.
		ImageLoader.getInstance().loadImage(image, iconResId);
        LayoutApplier.getInstance().applyColors(view);

		return view;
	}
	
}
