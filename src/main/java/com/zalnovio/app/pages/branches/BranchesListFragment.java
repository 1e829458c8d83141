/*
 * Shows a list of branches, each row with its name, an image, an open-now or always-open label,
 * the address and the distance from the user. The header shows the item count and, when more than
 * one item has a known location, a sort control that switches between the publisher's order and a
 * distance order. Sorting by distance copies the active feed's items, sorts the copy with the
 * feed's DistanceComparator and hands it to the feed, then refills the adapter from the feed.
 * While attached, the fragment waits for the first location fix, then has the controller recompute
 * distances and selects the distance sort.
 */
package com.zalnovio.app.pages.branches;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.Location.ILocation;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.branches.data.BranchesPageDataImpl;
import com.zalnovio.app.pages.branches.data.IBranchesPageData;
import com.zalnovio.app.pages.branches.data.IBranchesPageData.IBranchesFeedData;
import com.zalnovio.app.pages.branches.data.IBranchesPageData.IBranchesFeedItemData;
import com.zalnovio.app.pages.branches.data.IBranchesPageData.IBranchesFeedItemMapData;
import com.zalnovio.app.pages.generic.AdapterController;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.utils.UnitLocale;
import com.zalnovio.app.utils.businesshours.OpeningTime;
import com.zalnovio.app.views.SortLayout;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Row and header layouts are chosen here; the base list fragment supplies the adapter, layout
 * type, RTL flag and multi-pane selection state used below.
 */
public class BranchesListFragment extends BaseListFragment<IBranchesPageData.IBranchesFeedData, IBranchesPageData.IBranchesFeedItemData> implements ILocation.IGetLocationOnceWhenBecameAvailable {

    /**
     * Distances above this cap are shown as "500+" instead of the exact value; the mile cap below
     * applies when the locale is not metric.
     */
    public final static int MAXIMAL_DISTANCE_CONST_KM = 500; //[km]
    public final static int MAXIMAL_DISTANCE_CONST_MILE = 300; //[miles]
    private static final int BRANCHES_PAGE_HEADER = 0;
    /**
     * One decimal place with at least one integer digit, so 0.04 km shows as "0.0" and 1.26 km as
     * "1.3".
     */
    private DecimalFormat formatter = new DecimalFormat("#0.0");
    private SortLayout.SortValueChangedListener mSortListener;
    /**
     * Sorted copy of the active feed's items, built once and reused until new data arrives and
     * handleData resets it to null.
     */
    private LinkedList<IBranchesFeedItemData>  mSortedItems;
    private HashMap<Integer, Integer> mIndexMap;
    private static final int SORT_PUBLISHERS_CHOICE = 0;
    private static final int SORT_LOCATION = 1;
    /**
     * Localization keys passed to SortLayout.populate as the labels of the two sort entries.
     */
    public static final String SORTING_PUBLISHERS_CHOICE_LMS_KEY = "{$SortingPublishersChoice}";
    public static final String BRANCHES_SORT_BY_LOCATION_LMS_KEY = "{$BranchesSortByLocation}";

    private SortLayout mSortLayout;
    private IBranchesController mController;
    private ArrayAdapter<IBranchesPageData.IBranchesFeedItemData> mAdapter;
    /**
     * Tag strings set on the root container of type-0 rows; the tablet variant is used when the
     * display is multi-pane.
     */
    public static final String LEFT_RIGHT_OVERLAY_TAG = "clr_contTypeB_bubbleItem_bg clr_contTypeB_bubbleItem_shadowBrdr";
    public static final String LEFT_RIGHT_TABLET_OVERLAY_TAG = "clr_contTypeB_bubbleItem_bg  clr_contTypeB_bubbleItem_shadowBrdr clr_sideTabletOverlay_bg ";

    /**
     * Row layout types: type 0 binds the main image, type 1 binds the thumbnail.
     */
    private static final int ROW_LAYOUT_TYPE_0 = 0;
    private static final int ROW_LAYOUT_TYPE_1 = 1;

    /**
     * The controller is also kept with its narrower type so the fragment can reach the active feed
     * and calculateDistanceOfItems.
     */
    public BranchesListFragment(IBranchesController controller){
        super(controller);
        mController = controller;
    }

    @Override
    public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
        // Maps each row type to a pair of layout resources, the first for left-to-right and the
        // second for right-to-left display.
        HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
        layouts.put(ROW_LAYOUT_TYPE_1, new Pair<Integer, Integer>(R.layout.branches_page_list_item_1_ltr, R.layout.branches_page_list_item_1_rtl));
        layouts.put(ROW_LAYOUT_TYPE_0, new Pair<Integer, Integer>(R.layout.branches_page_list_item_0_ltr, R.layout.branches_page_list_item_0_rtl));
        return layouts;
    }

    @Override
    public int getRowType(IBranchesFeedItemData rowItem, int position) {
        // Every row gets the same type, the fragment-wide mLayoutType, whatever the item or
        // position.
        return mLayoutType;
    }

    @Override
    public void processNewRowType(View rowView, int rowType) {
        // Runs once per newly inflated row view; the holder is stored under VIEW_HOLDER_TAG so
        // bindRow can read it back without repeated view lookups.
        BranchesViewHolder holder = new BranchesViewHolder();
        holder.image = (ImageView) rowView.findViewById(R.id.image);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.address = (TextView) rowView.findViewById(R.id.address);
        holder.distance = (TextView) rowView.findViewById(R.id.distance);
        holder.openingTime = (TextView) rowView.findViewById(R.id.openingTime);
        holder.delimiter = (TextView) rowView.findViewById(R.id.delimiter);
        // Only type-0 rows look up the root container, so mainContainer stays null for type-1
        // rows.
        if(mLayoutType == ROW_LAYOUT_TYPE_0){
            holder.mainContainer = (LinearLayout) rowView.findViewById(R.id.root);
            holder.mainContainer.setTag(isMultiPaneDisplay() ? LEFT_RIGHT_TABLET_OVERLAY_TAG : LEFT_RIGHT_OVERLAY_TAG);
        }
        rowView.setTag(VIEW_HOLDER_TAG, holder);
    }

    @Override
    public void bindRow(View rowView, int rowType, IBranchesPageData.IBranchesFeedItemData object, int position, ViewGroup viewGroup) {
        BranchesViewHolder holder = (BranchesViewHolder) rowView.getTag(VIEW_HOLDER_TAG);
        if(object != null){
            holder.title.setText(object.getName());
            // Rebinding a reused row view first clears and hides every optional field, so address,
            // distance or opening text from the previous item never shows on this one.
            holder.distance.setText(null);
            holder.address.setText(null);
            holder.openingTime.setText(null);
            holder.distance.setVisibility(View.GONE);
            holder.address.setVisibility(View.GONE);
            holder.openingTime.setVisibility(View.GONE);
            holder.delimiter.setVisibility(View.GONE);
            boolean displayOpeningTime = false;
            OpeningTime openingTime = object.getBranchesOpeningTime();
            if (openingTime != null) {
                holder.openingTime.setText(null);
                // Always-open takes precedence over open-now; when neither holds, the opening-time
                // view stays hidden and displayOpeningTime stays false.
                if (openingTime.getAlwaysOpen()) {
                    holder.openingTime.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$BranchesOpeningHoursAlwaysOpen}", mController.getActiveFeed().getCustomTranslation(),null));
                    holder.openingTime.setVisibility(View.VISIBLE);
                    displayOpeningTime = true;
                } else if (openingTime.isOpenNow()) {
                    holder.openingTime.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$BranchesOpeningHoursOpenNow}", mController.getActiveFeed().getCustomTranslation(),null));
                    holder.openingTime.setVisibility(View.VISIBLE);
                    displayOpeningTime = true;
                }
            }
            if (object.getImages() != null) {
                String imageStr = null;
                // The image URL depends on the layout type; for any other type imageStr stays null
                // and is passed to the loader as is.
                if (mLayoutType == ROW_LAYOUT_TYPE_0) {
                    imageStr = object.getImages().getMainImageUrl();
                } else if (mLayoutType == ROW_LAYOUT_TYPE_1) {
                    imageStr = object.getImages().getThumbnailUrl();
                }
                ImageLoader.getInstance().loadImage(holder.image, imageStr, Utils.UI.PHOTO_PLACEHOLDER_ICON, AQuery.FADE_IN_NETWORK);
            }
            IBranchesFeedItemMapData mapObject = object.getMap();
            if (mapObject != null) {
                String address = mapObject.getAddress();
                if (address != null && !address.isEmpty()){
                    holder.address.setText(address);
                    holder.address.setVisibility(View.VISIBLE);
                }
                // The raw distance is divided by 1000 to get kilometres, then converted through
                // UnitLocale when the locale is not metric; for example 1260 becomes 1.26 and is
                // shown as "1.3" followed by the translated unit.
                Float distance = mapObject.getDistanceFromMe();
                if (distance != null) {
                    distance = distance / 1000;
                    boolean isMetric = UnitLocale.isMetric();
                    distance = isMetric ? distance : (float) UnitLocale.getDistanceFromKM(distance);
                    String distanceUnitStr = getFeedTranslatedString(isMetric ? "BranchesDistanceKM" : "BranchesDistanceMiles", null);
                    String distanceText;
                    // The check is strictly greater, so exactly 500 km still shows "500.0"; 612000
                    // becomes 612 and is shown as "500+" with the unit, the unit placed first when
                    // mIsRTL is set.
                    if(distance > (isMetric ?  MAXIMAL_DISTANCE_CONST_KM : MAXIMAL_DISTANCE_CONST_MILE)){
                        if (mIsRTL) {
                            distanceText = new StringBuilder().append(distanceUnitStr).append(" ").append(isMetric ?  MAXIMAL_DISTANCE_CONST_KM : MAXIMAL_DISTANCE_CONST_MILE).append("+").toString();
                        } else {
                            distanceText = new StringBuilder().append(isMetric ?  MAXIMAL_DISTANCE_CONST_KM : MAXIMAL_DISTANCE_CONST_MILE).append("+").append(" ").append(distanceUnitStr).toString();
                        }
                    }else{
                        if (mIsRTL) {
                            distanceText = new StringBuilder().append(distanceUnitStr).append(" ").append(formatter.format(distance)).toString();
                        } else {
                            distanceText = new StringBuilder().append(formatter.format(distance)).append(" ").append(distanceUnitStr).toString();
                        }
                    }
                    if(distanceText != null && !distanceText.isEmpty()) {
                        // The delimiter is shown only when both the opening-time label and the
                        // distance are visible, so it always sits between two texts.
                        if(displayOpeningTime){
                            holder.delimiter.setVisibility(View.VISIBLE);
                        }
                        holder.distance.setText(distanceText);
                        holder.distance.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
        HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
        layouts.put(BRANCHES_PAGE_HEADER, new Pair<Integer, Integer>(R.layout.branches_page_header_ltr, R.layout.branches_page_header_rtl));
        return layouts;
    }

    @Override
    public boolean bindHeaderView(View header, IBranchesPageData.IBranchesFeedData feedData, int headerType) {
        // The sort layout reference is kept because handleData and the location callback later
        // select an entry on it.
        mSortLayout = (SortLayout) header.findViewById(R.id.sort_root_layout);
        int numberOfItemsWithKnownLocation = feedData.getNumberOfItemsWithKnownLocation();
        // With zero or one item of known location, sorting by distance would change nothing, so
        // the sort control is hidden.
        if(numberOfItemsWithKnownLocation > 1){
            mSortLayout.setVisibility(View.VISIBLE);
            HashMap<Integer,String> menuItemsMap = new HashMap<Integer, String>();
            menuItemsMap.put(SORT_PUBLISHERS_CHOICE, SORTING_PUBLISHERS_CHOICE_LMS_KEY);
            menuItemsMap.put(SORT_LOCATION, BRANCHES_SORT_BY_LOCATION_LMS_KEY);
            mSortLayout.populate(menuItemsMap,getActivity(),getFeedOverrideTranslation(), getSortListener());
        }else{
            mSortLayout.setVisibility(View.GONE);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // The item count fills the "count" placeholder of the translated header string.
        map.put("count", "" + feedData.getFeedItemsCount());
        ((TextView) header.findViewById(R.id.header_text)).setText(getFeedTranslatedString("{$BranchesBranchesCount}", map));
        return false;

    }

    public SortLayout.SortValueChangedListener getSortListener() {
        // Created lazily and cached, so every populate call hands the sort layout the same
        // listener instance.
        if(mSortListener == null) {
            mSortListener = new SortLayout.SortValueChangedListener() {
                @Override
                public void OnSortValueChanged(int selectedItemId) {
                    sort(selectedItemId);
                }
            };
        }
        return mSortListener;
    }

    private void sort(int selectedItemId) {
        // Choosing distance sort without a current location shows the settings prompt and leaves
        // the list order unchanged.
        if (selectedItemId == SORT_LOCATION) {
            if (Injector.getInstance().inject(ILocation.class).getCurrentLocation() != null) {
                refreshAdapter(true);
            } else {
                buildAlertMessageNoLocation();
            }
        } else { //SORT_PUBLISHERS_CHOICE
            refreshAdapter(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and removed in onDetach, so the one-time location callback reaches this
        // fragment only while it is attached.
        Injector.getInstance().inject(ILocation.class).addLocationOnceWhenBecameAvailableListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Injector.getInstance().inject(ILocation.class).removeLocationOnceWhenBecameAvailableListener(this);
    }

    /**
     * Requires mAdapter, which is assigned only when data has arrived through getDataHandler's
     * handler. The feed records whether it is sorted so handleData can restore the choice after a
     * reload.
     */
    private void refreshAdapter(boolean isChecked){
        IBranchesFeedData feed = mController.getActiveFeed();
        feed.setDataSorted(isChecked);
        if (isChecked) {
            // The sorted copy is built and sorted only on first use; later toggles reuse it until
            // new data clears the cache.
            if(mSortedItems == null) {
                copyListArray();
                Collections.sort(mSortedItems, new BranchesPageDataImpl.BranchesFeedDataImpl.DistanceComparator());
            }
            feed.setFeedsItemList(mSortedItems);
        }else{
            // Passing null leaves the feed to supply its items without the sorted list, and the
            // adapter is then refilled from whatever the feed returns.
            feed.setFeedsItemList(null);
        }
        // The adapter is rebuilt item by item from the feed, so its order follows the list the
        // feed was just given.
        mAdapter.clear();
        int size = feed.getFeedItemsCount();
        for (int i=0; i<size; i++){
            mAdapter.add(feed.getFeedItem(i));
        }
        // In multi-pane mode the old selection is cleared for the active feed index so the first
        // item of the new order can be opened in the detail pane.
        if(isMultiPaneDisplay()) {
            mSelectedItemPosition[mController.getActiveFeedIndex()] = AdapterView.INVALID_POSITION;
            mFeedNavigation.getAdapterController().openFirstIfNotSelected();
        }
    }

    private void buildAlertMessageNoLocation() {
        // The dialog cannot be dismissed by tapping outside; OK opens the system location settings
        // and Cancel just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getFeedTranslatedString("DialogMessageCannotDetermineLocationQuestionText",null))
                .setTitle(getFeedTranslatedString("DialogMessageCannotDetermineLocationTitle",null))
                .setCancelable(false)
                .setPositiveButton(getFeedTranslatedString("ButtonOk",null), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getFeedTranslatedString("ButtonCancel",null), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public AdapterController.AdapterDataSource.OnDataCompletionHandler<IBranchesFeedItemData> getDataHandler() {
        return new AdapterController.AdapterDataSource.OnDataCompletionHandler<IBranchesFeedItemData>() {
            @Override
            public void handleData(ArrayAdapter<IBranchesFeedItemData> adapter, List<IBranchesFeedItemData> items, boolean clearDataBeforeAddingItems) {
                // The adapter is captured here for later refreshAdapter calls, and the sort cache
                // is dropped because the feed's items may have changed.
                mAdapter = adapter;
                mSortedItems = null;
                if (clearDataBeforeAddingItems) {
                    adapter.clear();
                }
                // The items argument is not added directly; when the feed was sorted the sort
                // control is set to distance instead of refreshing here, otherwise the adapter is
                // refilled from the feed in publisher order.
                boolean sortedByLocation = mController.getActiveFeed().isDataSorted();
                if (sortedByLocation) {
                    mSortLayout.setSelectedItemId(BranchesListFragment.SORT_LOCATION);
                }else{
                    refreshAdapter(false);
                }
                mFeedNavigation.getAdapterController().openFirstIfNotSelected();

            }
        };
    }

    /**
     * Copies into a new list so sorting does not reorder the feed's own list; items are read
     * through getFeedItem in feed order.
     */
    private void copyListArray(){
        mSortedItems = new LinkedList<IBranchesFeedItemData>();
        IBranchesFeedData feed = mController.getActiveFeed();
        int size = feed.getFeedItemsCount();
        for (int i=0; i<size; i++){
            mSortedItems.add(feed.getFeedItem(i));
        }
    }

    @Override
    public void getLocationOnceWhenBecameAvailable(Location location) {
        // Distances are recomputed before switching to distance sort so the comparator sees the
        // new values; mSortLayout is null until a header has been bound.
        mController.calculateDistanceOfItems();
        if (mSortLayout != null) {
            mSortLayout.setSelectedItemId(SORT_LOCATION);
        }
    }

    /**
     * Holds the row's child views for reuse across bindings; mainContainer is set only for type-0
     * rows.
     */
    private static class BranchesViewHolder {

        ImageView image;
        TextView title;
        TextView address;
        TextView distance;
        TextView openingTime;
        TextView delimiter;
        LinearLayout mainContainer;
    }

}
