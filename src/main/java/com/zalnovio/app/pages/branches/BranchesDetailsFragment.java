/*
 * Builds the detail screen for the branch that the controller's active feed currently points at,
 * inflating right-to-left or left-to-right layouts according to the app data's direction flag.
 * onCreateView reads the feed item once, fills the header, and adds an equal-width row of link
 * buttons. It then walks the item's layout entries and appends a url, text, hours or map block for
 * each recognised type. Link rows and buttons open the internal browser with the entry's URL, its
 * usage data and the branch id, while the map block and its static map image open directions
 * through openMap. The touch fields hold per-gesture state shared by every map block's touch
 * listener, and the multi-pane flag is only stored and returned.
 */
package com.zalnovio.app.pages.branches;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.branches.data.IBranchesPageData;
import com.zalnovio.app.utils.DateTime.DateTimeFormatter;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.utils.businesshours.OpeningDay;
import com.zalnovio.app.utils.businesshours.OpeningHours;
import com.zalnovio.app.utils.businesshours.OpeningTime;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.OnSizeChangedListener;

import java.util.ArrayList;
import java.util.HashMap;

public class BranchesDetailsFragment extends ConduitFragment implements IMultiPaneSupport{
    /**
     * Source of the active feed; onCreateView reads its current item and custom translations, so
     * the feed must have a current item before the view is created.
     */
    private IBranchesController mController;
    /**
     * Multi-pane flag set through setMultiPaneDisplay and read only by isMultiPaneDisplay in this
     * class.
     */
    private boolean mIsLargeScreen = false;
    /**
     * Cached from IAppData in onCreateView and used to pick the rtl or ltr variant of every
     * inflated layout.
     */
    private boolean mIsRtl;

    /**
     * Gesture state for the map touch listener: reset on each ACTION_DOWN, set once the finger
     * drifts past mMoveThresholdPx, and checked on ACTION_UP to tell a tap from a scroll.
     */
    private boolean mMoveOccurred;
    private float mDownPosX;
    private float mDownPosY;
    /**
     * Drift threshold in pixels, 20 dp scaled by screen density; at density 2.0 it is 40 px.
     */
    private float mMoveThresholdPx;

    public BranchesDetailsFragment(IBranchesController controller) {
        mController = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root;
        mIsRtl = Injector.getInstance().inject(IAppData.class).isRtl();

        root = inflater.inflate(mIsRtl ? R.layout.branches_page_details_view_rtl : R.layout.branches_page_details_view_ltr, container, false);


        mMoveThresholdPx = 20 * getActivity().getResources().getDisplayMetrics().density;

        // Taken once here; every listener below captures this reference, so a later change of the
        // feed's current item does not alter an already built view.
        final IBranchesPageData.IBranchesFeedItemData mBranchesFeedItemData = mController.getActiveFeed().getCurrentFeedItem();

        ImageLoader.getInstance().loadImage((ImageView) root.findViewById(R.id.header_img), mBranchesFeedItemData.getImages().getMainImageUrl(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
        TextView headerTextView = (TextView) root.findViewById(R.id.header_text);
        headerTextView.setText(mBranchesFeedItemData.getName());

        ArrayList<IBranchesPageData.IBranchesFeedLayoutItemData> buttonsArray = mBranchesFeedItemData.getBottomButtonsArray();
        // A null or empty button list adds nothing and leaves the bar in its layout-defined
        // visibility.
        if (buttonsArray != null && buttonsArray.size() > 0) {
            LinearLayout buttonsLayout = (LinearLayout) root.findViewById(R.id.buttons_layout);
            buttonsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < buttonsArray.size(); i++) {
                final IBranchesPageData.IBranchesFeedLayoutItemData buttonData = buttonsArray.get(i);
                TextView newButton = new TextView(getActivity());
                // Button titles go through the localization lookup with the feed's custom
                // translations, as the fixed keys further down do.
                newButton.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString(buttonData.getTitle(), mController.getActiveFeed().getCustomTranslation(), null));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 on a WRAP_CONTENT width makes the buttons share the bar's spare width
                // evenly.
                params.weight = 1;
                params.gravity = Gravity.CENTER_VERTICAL;
                newButton.setLayoutParams(params);
                newButton.setGravity(Gravity.CENTER);
                newButton.setTag("clr_contTypeA_vrtBrdrRight clr_images_catImage_txt");
                newButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the button's URL in the internal browser, passing the button's
                        // usage data and this branch's id.
                        Utils.Navigation.openInternalBrowser(BranchesDetailsFragment.this.getActivity(), buttonData.getData().getUrl(), true, buttonData.getData().getUsageData() , mBranchesFeedItemData.getId());
                    }
                });

                buttonsLayout.addView(newButton);
            }
        }


        LinearLayout containerLayout = (LinearLayout) root.findViewById(R.id.container);
        ArrayList<IBranchesPageData.IBranchesFeedLayoutItemData> layoutItemsArray = mBranchesFeedItemData.getLayoutItemsArray();
        // Unlike the button list, this list is not null-checked, so the feed item must supply it.
        int arrLength = layoutItemsArray.size();

        // Entries are rendered in list order; a type other than url, text, hours or map adds
        // nothing.
        for (int i = 0; i < arrLength; i++) {
            final IBranchesPageData.IBranchesFeedLayoutItemData layoutItem = layoutItemsArray.get(i);
            if (layoutItem.getType().equals("url")) {
                int layoutId;
                if(mIsRtl){
                    layoutId=R.layout.branches_url_item_rtl;
                } else {
                    layoutId=R.layout.branches_url_item_ltr;
                }
                // Each url row shows its translated title and icon, and a tap opens its URL the
                // same way the buttons do.
                RelativeLayout urlItem = (RelativeLayout) inflater.inflate(layoutId, containerLayout, false);
                TextView contextTextView = (TextView) urlItem.findViewById(R.id.content);
                contextTextView.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString(layoutItem.getTitle(), mController.getActiveFeed().getCustomTranslation(), null));
                ImageView icon = (ImageView) urlItem.findViewById(R.id.icon);
                ImageLoader.getInstance().loadImage(icon, layoutItem.getIcon(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);

                urlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.Navigation.openInternalBrowser(BranchesDetailsFragment.this.getActivity(), layoutItem.getData().getUrl(), true, layoutItem.getData().getUsageData() , mBranchesFeedItemData.getId());
                    }
                });
                containerLayout.addView(urlItem);
            } else if (layoutItem.getType().equals("text")) {
                int layoutId;
                if(mIsRtl){
                    layoutId=R.layout.branches_text_item_rtl;
                } else {
                    layoutId=R.layout.branches_text_item_ltr;
                }
                RelativeLayout textItem = (RelativeLayout) inflater.inflate(layoutId, containerLayout, false);
                ImageLoader.getInstance().loadImage((ImageView) textItem.findViewById(R.id.icon), layoutItem.getIcon(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);

                final TextView showMore = (TextView) textItem.findViewById(R.id.show_more);
                final EllipsizingTextView description = (EllipsizingTextView) textItem.findViewById(R.id.description);

                // Unlike the other rows, the text body is set as given, without the localization
                // lookup.
                description.setText(layoutItem.getTitle());
                // Line count is known only after layout, so the clamp is decided on the first size
                // change that has a Layout. With more than five lines, e.g. eight, the view is cut
                // to five and a read-more label appears; tapping it hides the label and lifts the
                // limit. The listener then removes itself, so the resize caused by expanding does
                // not clamp again; while getLayout() is still null it stays attached and retries
                // on the next size change.
                description.setOnSizeChangedListener(new OnSizeChangedListener() {
                    @Override
                    public void onSizeChanged(int w, int h) {
                        int maxLineDisplay = 5;
                        if (description.getLayout() != null) {
                            int currentLinesNum = description.getLayout().getLineCount();
                            if (currentLinesNum > maxLineDisplay){
                                description.setMaxLines(maxLineDisplay);
                                showMore.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$HtmlTextAboutUsReadMore}" , null, null));
                                showMore.setVisibility(View.VISIBLE);
                                showMore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMore.setVisibility(View.GONE);
                                        description.setMaxLines(Integer.MAX_VALUE);
                                    }
                                });
                            }
                            description.setOnSizeChangedListener(null);
                        }
                    }
                });
                containerLayout.addView(textItem);
            } else if (layoutItem.getType().equals("hours")) {
                int layoutId;
                if(mIsRtl){
                    layoutId=R.layout.branches_hour_layout_item_rtl;
                } else {
                    layoutId=R.layout.branches_hour_layout_item_ltr;
                }
                LinearLayout hourItemLayout = (LinearLayout) inflater.inflate(layoutId, containerLayout, false);
                ImageLoader.getInstance().loadImage((ImageView) hourItemLayout.findViewById(R.id.icon), layoutItem.getIcon(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);

                TextView hoursTitle = (TextView) hourItemLayout.findViewById(R.id.hours_title);
                OpeningTime openingTime = mBranchesFeedItemData.getBranchesOpeningTime();

                // Always-open branches show only the always-open title; the arrow, the expandable
                // day list and its click handler are set up only in the else branch.
                if (openingTime.getAlwaysOpen()) {
                    hoursTitle.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$BranchesOpeningHoursAlwaysOpen}" , mController.getActiveFeed().getCustomTranslation(), null));
                } else {
                    hoursTitle.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString("{$BranchesOpeningHoursDefault}" , mController.getActiveFeed().getCustomTranslation(), null));

                    final ImageView downArrow = (ImageView) hourItemLayout.findViewById(R.id.arrow);
                    downArrow.setVisibility(View.VISIBLE);

                    final LinearLayout hoursContainer = (LinearLayout) hourItemLayout.findViewById(R.id.hours_container);

                    RelativeLayout hoursHeaderLayout = (RelativeLayout) hourItemLayout.findViewById(R.id.hours_header_layout);
                    // Header tap toggles the day list and flips the arrow between down for
                    // collapsed and up for expanded.
                    hoursHeaderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (hoursContainer.getVisibility() == View.VISIBLE) {
                                hoursContainer.setVisibility(View.GONE);
                                downArrow.setImageResource(R.drawable.arrow_down);
                            } else {
                                hoursContainer.setVisibility(View.VISIBLE);
                                downArrow.setImageResource(R.drawable.arrow_up);
                            }
                        }
                    });

                    // Rows start from the locale's first weekday: with firstDayOfWeek 1, keys are
                    // looked up as 1, 2, ..., 6, 0, wrapping with modulo 7. Missing keys are
                    // skipped, so days without an entry produce no row.
                    int firstDayOfWeek = DateTimeFormatter.getFirstDayOfWeek();
                    HashMap<Integer, OpeningDay> openingDays = openingTime.getOpeningDays();

                    if (openingDays != null) {
                        for (int day = 0; day < 7; day++) {
                            OpeningDay openingDay = openingDays.get((firstDayOfWeek + day) % 7);
                            if (openingDay != null) {
                                // The label comes from the day object's own getDay(), not from the
                                // map key, taken modulo 7 to index the seven day names.
                                int currentDay = openingDay.getDay();
                                StringBuilder hoursString = new StringBuilder();
                                ArrayList<OpeningHours> openingHoursList = openingDay.getDayHours();

                                if (openingHoursList != null) {
                                    // Each interval becomes one line, joined with newlines and no
                                    // trailing break; a null list leaves the hours text empty
                                    // while the day row is still added.
                                    for (int k = 0; k < openingHoursList.size(); k++) {
                                        OpeningHours openingHours = openingHoursList.get(k);
                                        int startTime = openingHours.getStartTime();
                                        int endTime = openingHours.getEndTime();



                                        // Start and end are seconds from midnight, formatted by
                                        // getStringTime.
                                        String newHours = getStringTime(startTime) + " - " + getStringTime(endTime);
                                        hoursString.append(newHours);
                                        if ((k + 1) < openingHoursList.size()) {
                                            hoursString.append("\n");
                                        }
                                    }
                                }
                                int dayLayoutId;
                                if(mIsRtl){
                                    dayLayoutId=R.layout.branches_hour_item_rtl;
                                } else {
                                    dayLayoutId=R.layout.branches_hour_item_ltr;
                                }

                                // Inflated with containerLayout only for layout params; the row is
                                // attached to hoursContainer below.
                                RelativeLayout hourItem = (RelativeLayout) inflater.inflate(dayLayoutId, containerLayout, false);
                                TextView daysText = (TextView) hourItem.findViewById(R.id.days_text);
                                TextView hoursText = (TextView) hourItem.findViewById(R.id.hours_text);

                                daysText.setText(Utils.DateTime.getDaysNames(mController.getActiveFeed().getCustomTranslation())[currentDay % 7]);
                                hoursText.setText(hoursString.toString());
                                hoursContainer.addView(hourItem);
                            }
                        }
                    }
                }
                containerLayout.addView(hourItemLayout);
            } else if (layoutItem.getType().equals("map")) {
                final IBranchesPageData.IBranchesFeedItemMapData mapData = mBranchesFeedItemData.getMap();

                // A map entry adds nothing when the feed item has no map data.
                if(mapData != null) {
                    LinearLayout mapItemLayout;
                    if (!mIsRtl) {
                        mapItemLayout = (LinearLayout) inflater.inflate(R.layout.branches_map_item_ltr, containerLayout, false);
                    } else {
                        mapItemLayout = (LinearLayout) inflater.inflate(R.layout.branches_map_item_rtl, containerLayout, false);
                    }

                    ImageLoader.getInstance().loadImage((ImageView) mapItemLayout.findViewById(R.id.icon), layoutItem.getIcon(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);

                    TextView addressTitle = (TextView) mapItemLayout.findViewById(R.id.address_title);
                    addressTitle.setText(mapData.getAddress());

                    final WebView mapWebView = (WebView) mapItemLayout.findViewById(R.id.map_web_view);
                    ViewTreeObserver viewTreeObserver = mapWebView.getViewTreeObserver();
                    // Measured size is only known just before the first draw, so the static map
                    // request waits for it. Pixel size is divided by density to get dp, e.g.
                    // 720x400 px at density 2.0 asks for 360x200, and scale=2 requests the image
                    // at twice that resolution. The listener removes itself so the map loads once,
                    // and returning false cancels this draw pass.
                    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            DisplayMetrics metrics = BranchesDetailsFragment.this.getActivity().getResources().getDisplayMetrics();
                            int height = (int) (mapWebView.getMeasuredHeight() / metrics.density);
                            int width = (int) (mapWebView.getMeasuredWidth() / metrics.density);

                            String mapUrl = "http://maps.google.com/maps/api/staticmap?center=" + mapData.getAddress()
                                    + "&" + mapData.getLat() + "," + mapData.getLong()
                                    + "&zoom=13&size=" + width + "x" + height + "&markers=" + mapData.getLat() + "," + mapData.getLong() + "&scale=2";
                            mapWebView.loadUrl(mapUrl);

                            mapWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }

                    });

                    mapWebView.getSettings().setJavaScriptEnabled(true);
                    mapWebView.getSettings().setLoadWithOverviewMode(true);
                    mapWebView.getSettings().setUseWideViewPort(true);
                    mapWebView.requestFocusFromTouch();

                    // Links followed inside the map view load in the same WebView instead of being
                    // handed to another app.
                    mapWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });

                    mapItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMap(mapData);
                        }
                    });

                    // Taps on the map image are detected here: ACTION_DOWN records the start,
                    // movement beyond the threshold on either axis marks a scroll, and ACTION_UP
                    // without one opens directions. Returning false lets the WebView still handle
                    // every event.
                    mapWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    mMoveOccurred = false;
                                    mDownPosX = event.getX();
                                    mDownPosY = event.getY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    if ((Math.abs(event.getX() - mDownPosX) > mMoveThresholdPx) || (Math.abs(event.getY() - mDownPosY) > mMoveThresholdPx)) {
                                        mMoveOccurred = true;
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                    if (!mMoveOccurred) {
                                        openMap(mapData);
                                    }
                                    break;
                            }
                            return false;
                        }
                    });

                    containerLayout.addView(mapItemLayout);
                }
            }
        }

        // Called after every item and button is attached, so it runs over the complete view tree.
        LayoutApplier.getInstance().applyColors(root);
        return root;
    }

    /**
     * Builds a directions URL whose destination is the address when it is non-empty, otherwise the
     * coordinates as "lat,lng". It hands the URL to whatever app handles ACTION_VIEW and reports a
     * get-direction usage after starting it.
     */
    private void openMap(IBranchesPageData.IBranchesFeedItemMapData mapData) {
        final String address = mapData.getAddress();
        final Double lat = mapData.getLat();
        final Double lng = mapData.getLong();

        String url = "http://maps.google.com/maps?f=d&daddr=";
        if ((address != null) && !address.isEmpty()) {
            url += address;
        } else {
            url += lat + "," + lng;
        }
        Intent navigationIntent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(url));

        startActivity(navigationIntent);
        Utils.Usages.sendGetDirectionUsage();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Converts seconds since midnight to "HH : MM"; e.g. 30600 gives 8 hours and (30600 % 3600) /
     * 60 = 30 minutes, so "08 : 30". Leftover seconds are dropped.
     */
    private String getStringTime(int secondsCount){
        int hours = secondsCount/3600;
        int minutes = (secondsCount%3600)/60;
        return twoDigitString(hours) + " : " + twoDigitString(minutes);
    }

    /**
     * Pads to two digits: 0 gives "00", 1 to 9 get a leading zero, e.g. 7 gives "07", and 10 or
     * more is returned unchanged.
     */
    private String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number/10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Stores the multi-pane flag; view creation does not read it.
     */
    @Override
    public void setMultiPaneDisplay(boolean multiPaneDisplay) {
        mIsLargeScreen = multiPaneDisplay;
    }

    @Override
    public boolean isMultiPaneDisplay() {
        return mIsLargeScreen;
    }
}
