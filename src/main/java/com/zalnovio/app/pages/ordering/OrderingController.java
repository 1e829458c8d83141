package com.zalnovio.app.pages.ordering;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.Location.ILocation;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.IPageData.IPageFeedData;
import com.zalnovio.app.pages.generic.ILoadingWait;
import com.zalnovio.app.pages.generic.LoadingFragment;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.IOrderingFeedData;
import com.zalnovio.app.pages.ordering.data.IOrderingPageData.IOrderingFeedItemData;
import com.zalnovio.app.pages.ordering.data.Order;
import com.zalnovio.app.pages.ordering.data.PersonalDetails;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for ordering pages. It picks the fragment for each step of the flow and keeps the
 * order and personal details in the page data. Each drill-down level gets its own instance, made
 * in getNextFragment.
 */
public class OrderingController extends BaseCmsPageController<IOrderingPageData, IOrderingFeedData>
        implements IOrderingController, ILoadingWait {

    // Per provider type
    private static final int STRIPE_PROVIDER_TYPE = 1;

    // Per LMS keys
    private static final String LMS_DELIVERY_AREA_DIALOG_TITLE_KEY = "{$OrderingDeliveryAreaTitle}";
    private static final String LMS_DELIVERY_HOURS_DIALOG_TITLE_KEY = "{$OrderingDeliveryHoursTitle}";
    // Per all LMS keys
    public static final String LMS_BEFORE_PURCHASE_PARAM_SHARE_FACEBOOK = "{$OrderingBeforePurchaseShareFacebook}";
    public static final String LMS_BEFORE_PURCHASE_PARAM_SHARE_TWITTER = "{$OrderingBeforePurchaseShareTwitter}";
    public static final String LMS_BEFORE_PURCHASE_SHARE_NORMAL_EMAIL_TEXT = "{$OrderingBeforePurchaseShareEmailBody}";
    public static final String LMS_BEFORE_PURCHASE_SHARE_NORMAL_EMAIL_TITLE = "{$OrderingBeforePurchaseShareEmailTitle}";
    public static final String LMS_AFTER_PURCHASE_PARAM_SHARE_FACEBOOK = "{$OrderingAfterPurchaseShareFacebook}";
    public static final String LMS_AFTER_PURCHASE_PARAM_SHARE_TWITTER = "{$OrderingAfterPurchaseShareTwitter}";
    public static final String LMS_AFTER_PURCHASE_SHARE_NORMAL_EMAIL_TEXT = "{$OrderingAfterPurchaseShareEmailBody}";
    public static final String LMS_AFTER_PURCHASE_SHARE_NORMAL_EMAIL_TITLE = "{$OrderingAfterPurchaseShareEmailTitle}";
    // General LMS keys and parameters
    public static final String LMS_PARAM_APP_NAME = "appName";
    /**
     * Placeholder names substituted into the share texts by the localization lookup in
     * executeShare.
     */
    public static final String LMS_PARAM_APP_LINK = "appLink";
    public static final String LMS_PARAM_PRODUCT_NAME = "productName";
    // Whether the personal details were already loaded from file
    private boolean mPersonalDetailsLoadedFromFile = false;

    // Constructors
    public OrderingController(IPageData pageData) {
        super(pageData);
    }

    /**
     * Get the page fragment
     * @return The requested fragment
     */
    @Override
    public Fragment getPageFragment() {
        // Refresh address for location
        ILocation locationImpl = Injector.getInstance().inject(ILocation.class);
        // The current address is refreshed every time this page builds its fragment.
        locationImpl.refreshCurrentAddress();

        // Return requested fragment
        Fragment fragment = null;

        // Null page data or a null first content shows the empty fragment. Content with no items
        // yet shows a loading fragment, which is replaced in dataFinishedLoading once the feed
        // arrives.
        if (mNewPageData != null && mNewPageData.getContent(0) != null) {
            if (0 == mNewPageData.getContent(0).getFeedItemsCount()) {
                fragment = new LoadingFragment(this, this);
            }    else {
                fragment = getDisplayFragment(mNewPageData.getContent(0));
            }
        }   else {
            fragment = new OrderingEmptyFragment(this);
        }

        return fragment;
    }

    /**
     * Open next fragment in transition animation
     * @param activity The fragment activity
     * @param fragment The next fragment
     */
    @Override
    protected void doFragmentTransition(FragmentActivity activity, Fragment fragment) {
        super.doFragmentTransition(activity, fragment);
    }

    /**
     * Get the list's fragment
     * @param currentController the ordering controller
     * @return The requested fragment
     */
    public Fragment getPageFragment(IOrderingController currentController) {
        return new OrderingListFragment(currentController);
    }

    /**
     * Get the page's detail fragment
     * @return The detail fragment
     */
    @Override
    public Fragment getPageDetailFragment() {
        return new OrderingDetailsFragment(this);
    }

    /**
     * Handle on item clicked
     * @param activity The current activity
     * @param index The requested index
     * @param addSelectedTab Should add to selected tab
     */
    @Override
    public void onItemClicked(FragmentActivity activity, int index, boolean addSelectedTab) {
        IPageEnvironment page = Injector.getInstance().inject(IPageEnvironment.class);
        page.removeCustomView();

        // Navigation entries open a nested list built from a clone of the feed. Regular items go
        // to the base class handling.
        IOrderingFeedItemData item = getActiveFeed().getFeedItem(index);

        // If going to new list
        if (!item.isItem()) {
            // Set index
            mNewPageData.getCurrentContent().setCurrentItemIndex(index);

            // Get next fragment
            Fragment fragment = getNextFragment(item);

            // Open the list of stores
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // The clicked index is stored on the current content before the child list opens.
            openListFragment(activity, fragment, true, transaction, true);
        }   else {
            super.onItemClicked(activity, index, addSelectedTab);
        }

        // Send item view usage
        Utils.Usages.sendItemViewUsage(item.getId(), !item.isItem(), null, null);

        // The custom view is removed both before and after the click is handled.
        Injector.getInstance().inject(IPageEnvironment.class).removeCustomView();
    }

    /**
     * This method is used to get the related items to the requested item
     * @param item The ordering feed item
     * @param view The view to populate
     * @param size The maximum number of related items
     * @param activity The current activity
     * @return True if there are related items, false otherwise
     */
    @Override
    public boolean getRelatedItems(IOrderingFeedItemData item, View view, int size, FragmentActivity activity) {
        // Collects up to size regular items from the active feed in feed order. Navigation entries
        // are skipped, as is the item itself (compared with equals). A size of 0 or less never
        // matches items.size() after an add, so every other item is collected.
        ArrayList<IOrderingFeedItemData> items = new ArrayList<>();
        IOrderingFeedItemData fetchedItem;

        int itemsCount = getActiveFeed().getFeedItemsCount();
        for (int index=0; index < itemsCount; index++) {
            fetchedItem = getActiveFeed().getFeedItem(index);

            if (fetchedItem.isItem() && !fetchedItem.equals(item)) {
                items.add(fetchedItem);

                if (items.size() == size) {
                    break;
                }
            }
        }

        // Flag to tell if we have related items
        boolean hasRelatedItems = false;

        // If there are related items
        if (items.size() > 0) {
            // The view is populated only when at least one related item was found. Otherwise it is
            // left untouched and false is returned.
            OrderingUtils.populateRelatedItemsView(view, items, this, activity);
            hasRelatedItems = true;
        }

        return hasRelatedItems;
    }

    /**
     * Execute share
     * @param activity The current activity
     * @param item The item to share
     * @param beforePurchase A flag to indicate if the share is before purchase or after purchase
     */
    @Override
    public void executeShare(FragmentActivity activity, IOrderingFeedItemData item, boolean beforePurchase) {
        // Get data instance
        IAppData data = Injector.getInstance().inject(IAppData.class);
        String appName = data.getApplicationLabel();
        String appLink = data.getApplicationLink();

        // Create the LMS parameter map
        HashMap<String, String> map = new HashMap<>();
        // Each text gets the same placeholders, so e.g. a productName placeholder resolves to
        // item.getName().
        map.put(LMS_PARAM_APP_NAME, appName);
        map.put(LMS_PARAM_APP_LINK, appLink);
        map.put(LMS_PARAM_PRODUCT_NAME, item.getName());

        JSONObject socialInfo = new JSONObject();
        // Share strings
        String title, emailTitle, emailBody, fb_title, twitter_title;

        // Create share strings
        if (beforePurchase) {
            title =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_PARAM_SHARE_FACEBOOK, getActiveFeed().getCustomTranslation(), map);
            emailTitle =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_SHARE_NORMAL_EMAIL_TITLE, getActiveFeed().getCustomTranslation(), map);
            emailBody =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_SHARE_NORMAL_EMAIL_TEXT, getActiveFeed().getCustomTranslation(), map);
            fb_title =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_PARAM_SHARE_FACEBOOK, getActiveFeed().getCustomTranslation(), map);
            twitter_title =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_PARAM_SHARE_TWITTER, getActiveFeed().getCustomTranslation(), map);
        } else {
            title =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_PARAM_SHARE_FACEBOOK, getActiveFeed().getCustomTranslation(), map);
            emailTitle =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_SHARE_NORMAL_EMAIL_TITLE, getActiveFeed().getCustomTranslation(), map);
            emailBody =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_SHARE_NORMAL_EMAIL_TEXT, getActiveFeed().getCustomTranslation(), map);
            fb_title =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_PARAM_SHARE_FACEBOOK, getActiveFeed().getCustomTranslation(), map);
            twitter_title =
                    Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_PARAM_SHARE_TWITTER, getActiveFeed().getCustomTranslation(), map);
        }

        // If a translation comes back null, that key is left out of the object. A JSONException is
        // ignored and sharing still goes ahead with whatever was put.
        try {
            socialInfo.put("url", appLink);
            socialInfo.put("title", title);
            socialInfo.put("twitterTitle", twitter_title);
            socialInfo.put("fbDesc", fb_title);
            socialInfo.put("emailSubject", emailTitle);
            socialInfo.put("emailBody", emailBody);
        } catch (JSONException ignored) { }

        // Open the share intent
        Utils.UI.openShareIntent(SocialInfo.build(socialInfo), null, activity, getActiveFeed().getCustomTranslation(), item.getId());
    }

    /**
     * Display the matching fragment once the feed data has loaded
     *
     * @param activity The current activity
     * @param childFeedData The loaded feed
     * @param success Whether loading succeeded
     */
    @Override
    public void dataFinishedLoading(FragmentActivity activity, IPageFeedData childFeedData, boolean success) {
        // The display fragment is chosen whether or not loading succeeded.
        Fragment displayFragment = getDisplayFragment((IOrderingFeedData) childFeedData);

        if (displayFragment != null) {
            doFragmentTransition(activity, displayFragment);
        }
    }

    /**
     * Check if payment provider is supported, for now only STRIPE is supported
     *
     * @return boolean to indicate if the payment provider is supported or not
     */
    @Override
    public boolean isPaymentProviderSupported() {
        boolean paymentProviderSupported = false;
        IOrderingFeedData feed = getActiveFeed();

        if (feed != null) {
            int providerType = feed.getProviderType();
            String publishableKey = feed.getPublishableKey();

            // Supported only when the provider type is 1 and the publishable key is not blank. A
            // null active feed gives false.
            if (STRIPE_PROVIDER_TYPE == providerType && !Utils.Strings.isBlankString(publishableKey)) {
                paymentProviderSupported = true;
            }
        }

        return paymentProviderSupported;
    }

    @Override
    public void openNextFragment(FragmentActivity activity, FragmentType nextFragmentType) {
        Fragment fragmentToOpen = null;

        // MAIN only pops the back stack and leaves fragmentToOpen null, so openFragment does
        // nothing. SUCCESS opens its fragment directly, passing false as the last argument, and
        // returns early. DELETED_ORDER pops the stack and then opens like the other cases.
        switch (nextFragmentType) {
            case MAIN: {
                //Put main menu in back stack
                putMainMenuInTheBackStack(activity);
            }
                break;
            case CREDIT_CARD_INFORMATION: {
                fragmentToOpen = new OrderingCreditCardInformationFragment(this);
            }
                break;
            case DELIVERY_DETAILS: {
                fragmentToOpen = new OrderingDeliveryDetailsFragment(this);
            }
                break;
            case FAILURE: {
                fragmentToOpen = new OrderingFailureFragment(this);
            }
                break;
            case ORDER: {
                fragmentToOpen = new OrderingDisplayOrderFragment(this);
            }
                break;
            case SUCCESS: {
                //Put main menu in back stack
                putMainMenuInTheBackStack(activity);

                //Open success fragment
                Fragment successFragment = new OrderingSuccessFragment(this);
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                openListFragment(activity, successFragment, true, ft, false);
                return;
            }
            case DELETED_ORDER: {
                //Put main menu in back stack
                putMainMenuInTheBackStack(activity);

                //Open deleted order fragment
                fragmentToOpen = new OrderingDeletedOrderFragment(this);
            }
        }

        openFragment(activity, fragmentToOpen);
    }

    //Put the main menu in the app's stack
    private void putMainMenuInTheBackStack(FragmentActivity activity) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            boolean hasHomepage = Injector.getInstance().inject(INavigationProvider.class).hasHomePage();

            // With a home page present, the entry at index 1 is popped instead of index 0. The
            // first entry stays on the stack.
            int menuIndex = 0;
            if (hasHomepage) {
                menuIndex = 1;
            }

            FragmentManager.BackStackEntry backStackEntryAt = fm.getBackStackEntryAt(menuIndex);
            // POP_BACK_STACK_INCLUSIVE removes that entry and everything above it.
            fm.popBackStack(backStackEntryAt.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            // A stack shorter than menuIndex + 1 throws here. It is only logged, and the caller
            // goes on to open its fragment anyway.
            Utils.Log.e(getClass().getName(), "Failed to putMainMenuInTheBackStack", e);
        }
    }

    private void openFragment(FragmentActivity activity, Fragment fragmentToOpen) {
        if (fragmentToOpen != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            openListFragment(activity, fragmentToOpen, true, ft, true);
        }
    }

    /**
     * The active feed is cloned before extractDataFromItem, so the current feed stays unchanged
     * when the user navigates back.
     */
    private Fragment getNextFragment(IOrderingFeedItemData item) {
        // Get the clone feed
        IOrderingFeedData clonedFeed = getActiveFeed().clone();

        // Populate the data from the item to the clone
        clonedFeed.extractDataFromItem(item);

        // Set the new feed into page's data
        IOrderingPageData pageData = getIPageData().cloneData(clonedFeed);
        // A fresh controller gets its own personal-details loaded flag, so it may read the file
        // again.
        IOrderingController nextController = new OrderingController(pageData);

        return getPageFragment(nextController);
    }

    private Fragment getDisplayFragment(IOrderingFeedData feedData) {
        Fragment displayFragment = null;

        // Exactly one item skips the list. A navigation item drills straight down and a regular
        // item opens its details. Zero items, several items or a null feed show the list.
        if (feedData != null && feedData.getFeedItemsCount() == 1) {
            IOrderingFeedItemData feedItemData = feedData.getFeedItem(0);

            if (!feedItemData.isItem()) {//If this is a navigation item
                displayFragment = getNextFragment(feedItemData);
            } else {//If this is a regular item
                displayFragment = getPageDetailFragment();
            }
        } else {
            displayFragment = getPageFragment(this);
        }

        return displayFragment;
    }

    /**
     * Display the delivery areas dialog
     * @param context    Current context
     * @param forceOpen  Flag to force open the dialog
     */
    @Override
    public void displayDeliveryAreasDialog(Context context, boolean forceOpen) {
        IOrderingPageData pageData = getIPageData();

        // Shown once per page data unless forceOpen is set.
        if (!forceOpen && pageData.isDeliveryDialogDisplayed()) {
            return;
        }

        IOrderingFeedData activeFeed = getActiveFeed();
        if (activeFeed != null) {
            // Get delivery areas string
            String deliveryAreas = activeFeed.getDeliveryAreas();
            // Get delivery hours string
            String deliveryHours = activeFeed.getDeliveryHours();

            // If delivery areas is not empty
            if (deliveryAreas != null && !deliveryAreas.isEmpty()) {
                Dialog orderingDialog = new Dialog(context, R.style.verificationDialogStyle);
                // Set no title, required to remove dialogs title bar
                orderingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Set its content view
                if (Injector.getInstance().inject(IAppData.class).isRtl()) {
                    orderingDialog.setContentView(R.layout.ordering_delivery_areas_dialog_rtl);
                } else {
                    orderingDialog.setContentView(R.layout.ordering_delivery_areas_dialog);
                }
                // Close when touching outside
                orderingDialog.setCanceledOnTouchOutside(true);

                // Apply app primary and secondary colors
                View rootDialog = orderingDialog.findViewById(R.id.main_layout);
                LayoutApplier.getInstance().applyColors(rootDialog);

                // Init title view
                TextView title = (TextView) orderingDialog.findViewById(R.id.delivery_areas_title);
                // Set the dialog's title
                JSONObject customTranslation = pageData.getCustomTranslation();
                Utils.Strings.setTranslatedString(title, LMS_DELIVERY_AREA_DIALOG_TITLE_KEY , customTranslation);
                // Init description view
                TextView description = (TextView) orderingDialog.findViewById(R.id.delivery_areas_description);
                // Set the dialog's description
                Utils.Strings.setTextToTextView(deliveryAreas, description);

                // Init title view
                title = (TextView) orderingDialog.findViewById(R.id.delivery_hours_title);
                // Set the dialog's title
                Utils.Strings.setTranslatedString(title, LMS_DELIVERY_HOURS_DIALOG_TITLE_KEY , customTranslation);
                // Init description view
                description = (TextView) orderingDialog.findViewById(R.id.delivery_hours_description);
                // Set the dialog's description
                Utils.Strings.setTextToTextView(deliveryHours, description);

                // Setup the close button
                ImageView cancelButton = (ImageView) orderingDialog.findViewById(R.id.close);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderingDialog.dismiss();
                    }
                });

                // The displayed flag is set on both the focused page data and this controller's
                // page data. Both writes happen only when the focused controller holds ordering
                // page data.
                IPageData currentPageData = Injector.getInstance().inject(IAppData.class).getCurrentPageControllerInFocus().getIPageData();
                if(currentPageData instanceof IOrderingPageData) {
                    ((IOrderingPageData) currentPageData).setDialogDisplayed(true);
                    getIPageData().setDialogDisplayed(true);
                }

                orderingDialog.show();

                // Record the dialog view in analytics
                Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(
                        new AnalyticsBuilderObject.Builder()
                                .category(0)
                                .action(24)
                                .type(1)
                                .build()
                );
            }
        }
    }

    /**
     * Add item to order
     * @param item The item to add
     * @param context The current context
     * @return True if the added item was the first one on the order
     */
    @Override
    public boolean addItemToOrder(IOrderingFeedItemData item, Context context) {
        // Get order
        Order order = getOrder(context);

        // With no stored order yet, a new Order is started.
        if(order == null) {
            order = new Order();
        }

        // Will indicate if the added item is first on the order
        boolean isFirstItem = order.isNewOrder();

        // Get provider type
        int providerType = getActiveFeed().getProviderType();

        // Get provider id
        String providerId = getActiveFeed().getProviderId();

        // Add the item to the order and set the new order into the controller
        order.addOrderItem(item, providerType, providerId);
        // The order is only kept when the focused page holds ordering page data.
        setOrderToPage(order);

        return isFirstItem;
    }

    @Override
    public void deleteOrder(Context context) {
        // Clears the order on both the focused page data and this controller's page data. Neither
        // is cleared when the focused page is not an ordering page.
        IPageData currentPageData = Injector.getInstance().inject(IAppData.class).getCurrentPageControllerInFocus().getIPageData();
        if(currentPageData instanceof IOrderingPageData) {
            ((IOrderingPageData) currentPageData).setOrder(null);
            getIPageData().setOrder(null);
        }
    }

    /**
     * Get the user's order
     * @param context The current context
     * @return The order
     */
    @Override
    public Order getOrder(Context context) {
        return getIPageData().getOrder();
    }

    private void setOrderToPage(Order order) {
        IPageData currentPageData = Injector.getInstance().inject(IAppData.class).getCurrentPageControllerInFocus().getIPageData();
        if(currentPageData instanceof IOrderingPageData) {
            ((IOrderingPageData) currentPageData).setOrder(order);
            // The focused page and this controller's page are written together so both refer to
            // the same order. Neither is written when the focused page is not an ordering page.
            getIPageData().setOrder(order);
        }
    }

    /**
     * Get the file's name of the personal details object
     * @return The file's name in system
     */
    private String getPersonalDetailsFileName() {
        // Fixed file name shared by every controller instance, so all ordering pages save and load
        // the same details.
        return "personalDetails";
    }

    /**
     * Save the personal details
     * @param context The current context
     */
    @Override
    public void savePersonalDetails(Context context) {
        // Get the details file name
        String fileName = getPersonalDetailsFileName();
        // Get the details
        PersonalDetails details = getPersonalDetails(context);
        // Save the details to file
        Utils.FileManager.saveObjectToFile(fileName, details, context);

        // Set personal details
        setPersonalDetailsToPage(details);
    }

    /**
     * Get personal details
     * @param context The current context
     * @return Personal details
     */
    @Override
    public PersonalDetails getPersonalDetails(Context context) {
        // Get page's personal details
        PersonalDetails personalDetails = getIPageData().getPersonalDetails();

        // If personal details is null, and file details weren't loaded yet
        if (null == personalDetails && !mPersonalDetailsLoadedFromFile) {
            // Load the details from file
            personalDetails = loadPersonalDetails(context);
        }

        return personalDetails;
    }

    /**
     * Load the personal details from file system
     * @param context The current context
     * @return The loaded details
     */
    private PersonalDetails loadPersonalDetails(Context context) {
        // First get the details file name
        String fileName = getPersonalDetailsFileName();

        // A missing or unreadable file gives null here. It is replaced by empty details, so this
        // method never returns null.
        PersonalDetails personalDetails = (PersonalDetails) Utils.FileManager.getObjectFromFile(fileName, context);

        // If personal details is null
        if(null == personalDetails) {
            personalDetails = new PersonalDetails();
        }

        // Set personal details
        setPersonalDetailsToPage(personalDetails);

        // Set loading from the file was executed
        mPersonalDetailsLoadedFromFile = true;

        return personalDetails;
    }

    /**
     * Set the personal details to page
     * @param details The details to set
     */
    private void setPersonalDetailsToPage(PersonalDetails details) {
        // Both page data objects get the same details, but only when the focused page holds
        // ordering page data.
        IPageData currentPageData = Injector.getInstance().inject(IAppData.class).getCurrentPageControllerInFocus().getIPageData();
        if(currentPageData instanceof IOrderingPageData) {
            ((IOrderingPageData) currentPageData).setPersonalDetails(details);
            getIPageData().setPersonalDetails(details);
        }
    }
}
