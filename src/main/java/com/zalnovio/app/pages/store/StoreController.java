/*
 * Drives a store page: it picks which fragment to show for the current feed, and builds a new
 * StoreController around cloned page data whenever the user drills into a catalog, runs a search
 * or opens the cart. Navigation methods hand the resulting fragment to openListFragment, and some
 * pop the top back-stack entry first. The cart is a serialized list of ICartItem in a file named
 * by the active feed's collection id, so saveCartItem, getCartSize, openCartFeed and hasStockItems
 * share one cart per collection. Share texts come from localization keys with parameters, and the
 * cart id is kept in preferences per collection.
 */
package com.zalnovio.app.pages.store;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.cart.CartItem;
import com.zalnovio.app.pages.cart.ICartItem;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.IPageData.IPageFeedData;
import com.zalnovio.app.pages.generic.ILoadingWait;
import com.zalnovio.app.pages.generic.LoadingFragment;
import com.zalnovio.app.pages.store.data.IStorePageData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreBaseFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemCatalogData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreHeader;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreItemVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreController extends
        BaseCmsPageController<IStorePageData, IStoreFeedData> implements
        IStoreController, ILoadingWait {

    /**
     * Localization keys containing placeholders; executeShare resolves them with a parameter map
     * whose keys are the LMS_PARAM_* names below.
     */
    public final static String LMS_BEFORE_PURCHASE_PARAM_STORE_SHARE_FACEBOOK = "{$StoreBeforePurchaseShareFacebook}";
    public final static String LMS_AFTER_PURCHASE_PARAM_STORE_SHARE_FACEBOOK = "{$StoreAfterPurchaseShareFacebook}";
    public final static String LMS_BEFORE_PURCHASE_PARAM_STORE_SHARE_TWITTER = "{$StoreBeforePurchaseShareTwitter}";
    public final static String LMS_AFTER_PURCHASE_PARAM_STORE_SHARE_TWITTER = "{$StoreAfterPurchaseShareTwitter}";
    //email share
    public final static String LMS_AFTER_PURCHASE_SHARE_NORMAL_EMAIL_TITLE = "{$StoreAfterPurchaseShareEmailTitle}";
    public final static String LMS_AFTER_PURCHASE_SHARE_NORMAL_EMAIL_TEXT = "{$StoreAfterPurchaseShareEmailBody}";
    public final static String LMS_BEFORE_PURCHASE_SHARE_NORMAL_EMAIL_TITLE = "{$StoreBeforePurchaseShareEmailTitle}";
    public final static String LMS_BEFORE_PURCHASE_SHARE_NORMAL_EMAIL_TEXT = "{$StoreBeforePurchaseShareEmailBody}";

    /**
     * Keys of the translation parameter map, filled in executeShare with the application label,
     * application link and product name.
     */
    public final static String LMS_PARAM_APP_LINK = "appLink";
    public final static String LMS_PARAM_APP_NAME = "appName";
    public final static String LMS_PARAM_PRODUCT_NAME = "productName";

    /**
     * Prefix of the preference key that holds the cart id, e.g. collection "42" is stored under
     * "CartId-42".
     */
    public static final String CART_ID_PREFIX = "CartId-";

    public StoreController(IPageData pageData) {
        super(pageData);
    }

    @Override
    public Fragment getPageFragment() {
        Fragment fragment;
        // Three cases on the first content: no data or no content gives the empty-store screen;
        // content with zero items shows a LoadingFragment that calls back dataFinishedLoading on
        // this controller; otherwise getDisplayFragment chooses between list, detail or
        // drill-down.
        if (mNewPageData == null || mNewPageData.getContent(0) == null )
        {
            fragment = new StoreEmptyFragment(this);
        }
        else if(mNewPageData.getContent(0).getFeedItemsCount() == 0)
        {
            fragment = new LoadingFragment(this, this);
        }
        else
        {
            fragment = getDisplayFragment(mNewPageData.getContent(0));
        }
        return fragment;
    }

    @Override
    protected void doFragmentTransition(FragmentActivity activity, Fragment pageFragment) {
        super.doFragmentTransition(activity, pageFragment);
    }

    /**
     * Overload used for child controllers; the false flag marks a normal list, while
     * openSearchFeed passes true for a search list.
     */
    public Fragment getPageFragment(IStoreController controller)
    {
        return new StoreListFragment(controller, false);
    }

    /**
     * used for single-item catalogs
     */
    @Override
    public Fragment getPageDetailFragment() {
        return new StoreDetailsFragment(this);
    }

    @Override
    public void onItemClicked(FragmentActivity activity, int itemIndex, boolean addSelectedTab) {
        // Clears any custom view from the page environment before the navigation below changes the
        // fragment.
        Injector.getInstance().inject(IPageEnvironment.class).removeCustomView();

        IStoreFeedItemData feedItemData = getActiveFeed().getFeedItem(itemIndex);
        // Catalog entries are opened as a new list backed by a child controller, after the clicked
        // index is recorded on the current content; plain items go to the base class handling.
        if(!feedItemData.isItem())
        {
            mNewPageData.getCurrentContent().setCurrentItemIndex(itemIndex);
            Fragment fragment;
            fragment = getNextFragment(feedItemData);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            openListFragment(activity, fragment, true, transaction, true);
        }
        else
        {
            super.onItemClicked(activity, itemIndex, addSelectedTab);
        }

        // The second argument is true for catalogs and false for items.
        Utils.Usages.sendItemViewUsage(feedItemData.getId(), feedItemData.isItem() ? false : true, null, null);
        Injector.getInstance().inject(IPageEnvironment.class).removeCustomView();
    }

    @Override
    public void openSearchFeed(
            FragmentActivity activity, IStoreFeedData feedData, String searchStr) {
        // Search results get their own cloned page data and a new controller, shown in a list
        // fragment flagged as a search.
        IStoreFeedData searchFeed = getIPageData().createSearchFeed(feedData, searchStr);
        IStorePageData storePageData = getIPageData().cloneData(searchFeed);
        IStoreController storeController = new StoreController(storePageData);
        Fragment fragment = new StoreListFragment(storeController, true);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        openListFragment(activity, fragment, true, transaction, true);
    }

    @Override
    public boolean getRelatedItems(IStoreFeedItemData item, View relatedItemsView, int maxItems, FragmentActivity activity)
    {
        // Collects up to maxItems other items of the active feed in feed order, skipping catalogs
        // and anything equal to the given item. E.g. feed [catalog, A, B, C], item A, maxItems 1
        // gives [B]. The view is populated only when at least one was found, and the return value
        // tells the caller whether it was.
        ArrayList<IStoreFeedItemData> relatedItems = new ArrayList<IStoreFeedItemData>();
        int itemsCount = getActiveFeed().getFeedItemsCount();
        for(int i = 0; i < itemsCount; i++)
        {
            IStoreFeedItemData currentItem = getActiveFeed().getFeedItem(i);
            if(currentItem.isItem() && !currentItem.equals(item))
            {
                relatedItems.add(currentItem);
                if(relatedItems.size()==maxItems)
                {
                    break;
                }
            }
        }

        boolean hasRelatedItems = false;
        if (relatedItems.size() > 0)
        {
            StoreUtils.populateRelatedItemsView(relatedItemsView, relatedItems, this, activity);
            hasRelatedItems = true;
        }

        return hasRelatedItems;
    }

    @Override
    public void executeShare(FragmentActivity fragmentActivity, IStoreFeedItemData itemData, boolean beforePurchase) {
        IAppData appData = Injector.getInstance().inject(IAppData.class);

        String appName = appData.getApplicationLabel();
        String appLink = appData.getApplicationLink();

        // Placeholder values for every translated string below; the same three parameters are used
        // in both the before- and after-purchase branches.
        HashMap<String, String> translationParamMap = new HashMap<String, String>();
        translationParamMap.put(LMS_PARAM_APP_NAME, appName);
        translationParamMap.put(LMS_PARAM_APP_LINK, appLink);
        translationParamMap.put(LMS_PARAM_PRODUCT_NAME, itemData.getName());

        //setting the title, description and email text
        String title;
        String fb_title;
        String twitter_title;
        String emailTitle;
        String emailBody;
        JSONObject socialInfoJson = new JSONObject();
        // Before and after purchase use separate key sets; title and fb_title are resolved from
        // the same Facebook key, so they hold the same text.
        if(beforePurchase)
        {
            title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_PARAM_STORE_SHARE_FACEBOOK,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
            emailTitle = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_SHARE_NORMAL_EMAIL_TITLE,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
            emailBody = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_SHARE_NORMAL_EMAIL_TEXT,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
            fb_title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_PARAM_STORE_SHARE_FACEBOOK,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
            twitter_title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_BEFORE_PURCHASE_PARAM_STORE_SHARE_TWITTER,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
        }
        else
        {
            title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_PARAM_STORE_SHARE_FACEBOOK,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
            emailTitle = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_SHARE_NORMAL_EMAIL_TITLE,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
            emailBody = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_SHARE_NORMAL_EMAIL_TEXT,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
            fb_title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_PARAM_STORE_SHARE_FACEBOOK,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
            twitter_title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_AFTER_PURCHASE_PARAM_STORE_SHARE_TWITTER,
                    getActiveFeed().getCustomTranslation(), translationParamMap);
        }

        // These field names are what is handed to SocialInfo.build; if a put throws, the share
        // still opens with the fields put so far.
        try {
            socialInfoJson.put("url", appLink);
            socialInfoJson.put("title", title);
            socialInfoJson.put("twitterTitle", twitter_title);
            socialInfoJson.put("fbDesc", fb_title);
            socialInfoJson.put("emailSubject", emailTitle);
            socialInfoJson.put("emailBody", emailBody);
        }catch(JSONException e){}
        Utils.UI.openShareIntent(SocialInfo.build(socialInfoJson), null, fragmentActivity, getActiveFeed().getCustomTranslation(), itemData.getId());
    }

    @Override
    public void openSuccessFragment(FragmentActivity activity, IStoreBaseFeedItemData currentEntry)
    {
        Fragment fragment = new StoreSuccessBuyFragment(this, currentEntry);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Pops the top back-stack entry before adding the success screen, so that entry is
        // replaced in history rather than kept below it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        openListFragment(activity, fragment, true, transaction, false);
    }

    @Override
    public void dataFinishedLoading(FragmentActivity fragmentActivity,
            IPageFeedData feed, boolean success) {
        // Callback of the LoadingFragment created in getPageFragment; once the feed has loaded,
        // the fragment is chosen by the same rule as the non-empty branch of getPageFragment and
        // swapped in.
        Fragment fragment = getDisplayFragment((IStoreFeedData) feed);
        if(fragment != null) {
            doFragmentTransition(fragmentActivity, fragment);
        }
    }

    private Fragment getNextFragment(IStoreFeedItemData feed) {
        // Builds a child feed from the catalog entry, clones the page data around it and returns
        // that new controller's list fragment.
        IStoreFeedData newFeed = getIPageData().createFeed(feed);
        IStorePageData storePageData = getIPageData().cloneData(newFeed);
        IStoreController storeController = new StoreController(storePageData);
        return getPageFragment(storeController);
    }

    private Fragment getDisplayFragment(IStoreFeedData feedData) {
        Fragment fragment;
        // A feed with exactly one entry skips the list: a single catalog opens directly as its
        // child list, and a single item goes straight to the detail screen. Any other count, or a
        // null feed, shows this controller's list.
        if (feedData != null && feedData.getFeedItemsCount() == 1)
        {
            IStoreFeedItemCatalogData feedItemData = feedData.getFeedItem(0);
            if(!feedItemData.isItem())
            {
                fragment = getNextFragment((IStoreFeedItemData) feedItemData);
            }
            else
            {
                fragment = getPageDetailFragment();
            }
        }
        else
        {
            fragment = getPageFragment(this);
        }
        return fragment;
    }

    /**
     * Builds a CartItem from the selected variant when one is given, otherwise from the item
     * itself, then merges it into the stored cart for the active collection and saves the cart
     * back to its file.
     */
    @Override
    public void saveCartItem(IStoreBaseFeedItemData item, IStoreItemVariant variant, int quantity, String variants, Context context) {
        CartItem cartItem = new CartItem();
        cartItem.setId(item.getId());
        cartItem.setCollectionId(item.getCollectionId());
        cartItem.setQuantity(quantity);
        cartItem.setVariants(variants);

        if (variant != null)
        {
            cartItem.setVariantMeta(variant.getMeta().toString());
            cartItem.setName(variant.getName());
            cartItem.setVariantId(variant.getId());
            // A non-blank variant thumbnail wins; otherwise the parent item's thumbnail is used.
            if(!Utils.Strings.isBlankString(variant.getThumbnailImage()))
            {
                cartItem.setImageUrl(variant.getThumbnailImage());
            }
            else
            {
                cartItem.setImageUrl(item.getThumbnailImage());
            }
            cartItem.setPrice(variant.getPriceValue());
            if(variant.isShippingPriceFixed()) {
                cartItem.setShipping(variant.getShippingPrice());
            }
            else
            {
                // Non-fixed shipping and tax are percentages of the price: price 20.0 with
                // shipping 5 gives 20.0 * 5 / 100 = 1.0, while fixed shipping 5 stays 5.
                cartItem.setShipping(variant.getShippingPrice() * variant.getPriceValue() / 100.0);
            }
            if(variant.isTaxPriceFixed()) {
                cartItem.setTax(variant.getTaxPrice());
            }
            else
            {
                cartItem.setTax(variant.getTaxPrice() * variant.getPriceValue() / 100.0);
            }
            // The option selection is stored only for variant entries; the plain-item branch
            // leaves it unset.
            cartItem.setOptionSelection(variant.getOptionSelect());
        }
        else
        {
            // Without a variant the variant id is cleared and every price, name and image field
            // comes from the item.
            cartItem.setVariantMeta(item.getMeta().toString());
            cartItem.setVariantId(null);
            cartItem.setName(item.getName());
            cartItem.setImageUrl(item.getThumbnailImage());
            cartItem.setPrice(item.getPriceValue());
            if(item.isShippingPriceFixed()) {
                cartItem.setShipping(item.getShippingPrice());
            }
            else
            {
                cartItem.setShipping(item.getShippingPrice() * item.getPriceValue() / 100.0);
            }
            if(item.isTaxPriceFixed()) {
                cartItem.setTax(item.getTaxPrice());
            }
            else
            {
                cartItem.setTax(item.getTaxPrice() * item.getPriceValue() / 100.0);
            }
        }

        // A null result means no cart file exists yet, so a new list is started and the add is
        // reported as the first one.
        @SuppressWarnings("unchecked")
        ArrayList<ICartItem> cartArray = (ArrayList<ICartItem>) Utils.FileManager.getObjectFromFile(getActiveFeed().getCollectionId(), context);
        boolean isFirstAdd = false;
        if (cartArray == null) {
            cartArray = new ArrayList<>();
            isFirstAdd = true;
        }
        // Merging relies on CartItem.equals: an equal entry gets the new quantity added (2 + 3 =
        // 5) instead of a second entry being stored.
        if (cartArray.contains(cartItem)) {
            for (ICartItem existItem : cartArray) {
                if (existItem.equals(cartItem)) {
                    existItem.setQuantity(existItem.getQuantity() + cartItem.getQuantity());
                    break;
                }
            }
        } else {
            cartArray.add(cartItem);
        }
        Utils.FileManager.saveObjectToFile(getActiveFeed().getCollectionId(), cartArray, context);
        // Reports the add with this collection's cart id, which getCartId generates and stores if
        // none exists yet.
        Utils.Usages.sendCartInteractionUsage(1, getCartId(getActiveFeed().getCollectionId()), getActiveFeed().getParentId(), cartItem.getId(), null, isFirstAdd, false, 1);
    }

    @Override
    public void emptyCart(String pageId, Context context) {
        // Deletes the cart file; pageId must be the collection id used by saveCartItem for the
        // same cart to be cleared.
        Utils.FileManager.deleteObjectFile(pageId, context);
    }

    @Override
    public void openCartFeed(final FragmentActivity activity) {
        @SuppressWarnings("unchecked")
        ArrayList<ICartItem> cartArray = (ArrayList<ICartItem>) Utils.FileManager.getObjectFromFile(getActiveFeed().getCollectionId(), activity);

        Fragment fragment;
        // A missing or empty cart shows the empty-cart screen at once. Otherwise a cart feed is
        // built for a new controller, and a LoadingFragment waits for it; its callback pops the
        // top back-stack entry and shows either the cart list or the empty-cart screen.
        if (cartArray != null && cartArray.size() != 0) {
            final IStoreFeedData newFeed = getIPageData().createCartFeed(getActiveFeed(),
                    getActiveFeed().getCollectionId(), activity);
            IStorePageData storePageData = getIPageData().cloneData(newFeed);
            final StoreController newStoreController = new StoreController(storePageData);
            fragment = new LoadingFragment(newStoreController, new ILoadingWait() {
                @Override
                public void dataFinishedLoading(FragmentActivity fragmentActivity, IPageFeedData feed, boolean success) {
                    Fragment fragment;
                    // A feed that loaded successfully with no items also deletes the stored cart,
                    // so getCartSize reads zero afterwards; when the load fails, the file is kept.
                    if (feed.getFeedItemsCount() == 0) {
                        fragment = new CartEmptyFragment(StoreController.this);
                        if (success) {
                            emptyCart(getActiveFeed().getCollectionId(), activity);
                        }
                    } else {
                        // The header supplies the payment provider JSON, currency sign and tax
                        // flag for the cart list.
                        IStoreHeader iStoreHeader = getActiveFeed().getHeader();
                        fragment = new StoreCartListFragment(newStoreController, getActiveFeed().getCollectionId(), activity,
                                getActiveFeed().getCollectionId(), iStoreHeader.getPaymentProviderJson(),
                                iStoreHeader.getCurrencySign(), iStoreHeader.getTaxable());
                    }
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    openListFragment(activity, fragment, true, transaction, false);
                }
            });
        } else {
            fragment = new CartEmptyFragment(this);
        }

        // Both paths open the chosen fragment without popping first; only the loading callback
        // pops.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        openListFragment(activity, fragment, true, transaction, false);
    }

    @Override
    public int getCartSize(FragmentActivity activity) {
        @SuppressWarnings("unchecked")
        ArrayList<ICartItem> cartArray = (ArrayList<ICartItem>) Utils.FileManager.
                getObjectFromFile(getActiveFeed().getCollectionId(), activity);

        // Counts units, not entries: two entries with quantities 2 and 3 give 5; a missing or
        // empty cart gives 0.
        int count = 0;
        if (cartArray != null && cartArray.size() > 0) {
            for (ICartItem cartItem : cartArray) {
                count += cartItem.getQuantity();
            }
        }

        return count;
    }

    @Override
    public String buildVariantText(IStoreItemVariant mCurrentItem, IStoreFeedItemData mEntry)
    {
        StringBuilder sb = new StringBuilder();
        // Option i of the selection is labelled with the i-th key of the entry's option map, and
        // its value is looked up in that key's options by the selection's i-th element. E.g. key
        // "Size" with the selected value "M" appends "Size: M"; entries are joined with ", ".
        String[] keys = mEntry.getOptions().keySet().toArray(new String[0]);
        for (int i = 0; i < mCurrentItem.getOptionSelect().size(); i++)
        {
            // The separator is added only once something has been appended, so the first entry has
            // no leading comma.
            if(!Utils.Strings.isBlankString(sb.toString()))
            {
                sb.append(", ");
            }
            sb.append(keys[i] + ": " + mEntry.getOptions().get(keys[i]).get(mCurrentItem.getOptionSelect().get(i)));
        }

        return sb.toString();
    }

    @Override
    public void openCartSuccessFragment(IStoreFeedItemData feed, FragmentActivity activity) {
        // Child controller for the purchased feed; its catalog id is set to its collection id
        // before the page data is cloned around it.
        IStoreFeedData newFeed = getIPageData().createFeed(feed);
        newFeed.setCatalogId(newFeed.getCollectionId());
        IStorePageData storePageData = getIPageData().cloneData(newFeed);
        StoreController storeController = new StoreController(storePageData);
        Fragment fragment = new CartSuccessBuyFragment(storeController, feed);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        activity.getSupportFragmentManager().popBackStackImmediate();
        openListFragment(activity, fragment, true, transaction, true);
    }

    @Override
    public void openEmptyCartFragment(FragmentActivity activity) {
        Fragment fragment = new CartEmptyFragment(this);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        activity.getSupportFragmentManager().popBackStackImmediate();
        openListFragment(activity, fragment, true, transaction, true);
    }

    @Override
    public String generateCartId(String collectionId) {
        // Each call creates a new random UUID and stores it under CART_ID_PREFIX plus the
        // collection id, replacing any earlier id for that collection.
        String cartId = UUID.randomUUID().toString();
        PreferencesWrapper.saveString(CART_ID_PREFIX + collectionId, cartId, true);
        return cartId;
    }

    @Override
    public String getCartId(String collectionId) {
        String cartId = PreferencesWrapper.getStringValue(CART_ID_PREFIX+collectionId);
        // A blank or absent stored id triggers generation, so the first call for a collection
        // creates and saves the id that later calls return.
        if (Utils.Strings.isBlankString(cartId))
        {
            cartId = generateCartId(collectionId);
        }

        return cartId;
    }

    @Override
    public IStoreItemVariant getSelectedVariant(IStoreFeedItemData realObject)
    {
        // Finds the variant whose id equals the item's selected variant id; returns null when
        // nothing is selected or no id matches, and callers such as isInStock then use the item's
        // own data.
        if (!Utils.Strings.isBlankString(realObject.getSelectedVariant())) {
            for (int i = 0; i < realObject.getVariants().size(); i++)
            {
                if (realObject.getSelectedVariant().equals(realObject.getVariants().get(i).getId()))
                {
                    return realObject.getVariants().get(i);
                }
            }
        }

        return null;
    }

    @Override
    public boolean isInStock(IStoreFeedItemData itemData) {
        IStoreItemVariant selectedVariant = getSelectedVariant(itemData);
        boolean inStock = false;
        int status;
        int inventory;
        if (selectedVariant != null) {
            status = selectedVariant.getInventoryStatus();
            inventory = selectedVariant.getInventoryStock();
        } else {
            status = itemData.getInventoryStatus();
            inventory = itemData.getInventoryStock();
        }
        // Only status 0 can count as in stock; a negative inventory then passes regardless of
        // quantity, otherwise the stock must cover the selected quantity. E.g. stock 3 with
        // quantity 2 is in stock, stock 1 with quantity 2 is not.
        if (status == 0) {
            if (inventory < 0 || inventory >= itemData.getSelectedQuantity()) {
                inStock = true;
            }
        }
        return inStock;
    }

    @Override
    public boolean hasStockItems(ArrayList<ICartItem> cartArray) {
        // Checks the feed items at positions 0 up to the cart size minus one and returns true at
        // the first one isInStock accepts; an empty cart gives false.
        boolean hasStock = false;
        for (int i = 0; i < cartArray.size(); i++) {
            IStoreFeedItemData item = getActiveFeed().getFeedItem(i);
            if (isInStock(item)) {
                hasStock = true;
                break;
            }
        }

        return hasStock;
    }

    @Override
    public void updateCartBadge(IPageEnvironment pageEnvironment, FragmentActivity activity) {
        int cartCount = getCartSize(activity);
        // A zero count clears the cart badge rather than showing 0.
        if (cartCount != 0) {
            pageEnvironment.setBadge(IPageEnvironment.Action.ACTION_CART, String.valueOf(cartCount));
        } else {
            pageEnvironment.clearBadge(IPageEnvironment.Action.ACTION_CART);
        }
    }
}
