/*
 * Chooses and switches the fragment shown for a coupons page, and builds the share content for a
 * single coupon. On phones, getPageFragment returns a loading fragment while the first content has
 * no items. When loading ends, dataFinishedLoading picks a detail view for a single coupon or the
 * list otherwise, and transitions to it. Tablets start on the list. The list fragment calls
 * shareAction and the static date formatter, and reads the localization keys declared here.
 */
package com.zalnovio.app.pages.coupons;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.coupons.data.ICouponsPageData;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.generic.ILoadingWait;
import com.zalnovio.app.pages.generic.LoadingFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsController extends BaseCmsPageController<ICouponsPageData, ICouponsPageData.ICouponsFeedData> implements ICouponsController, ILoadingWait {

    /**
     * Localization keys resolved through ILocalization by the list fragment: the first yields the
     * date pattern, and the others yield the validity label for both dates, for the start only or
     * for the end only.
     */
    public static final String DATE_SHORT_YEAR_KEY = "{$_shortDate1UNI}";
    public static final String HTML_TEXT_COUPONS_VALIDITY = "{$CouponsTitleValid}";
    public static final String HTML_TEXT_COUPONS_VALID_FROM = "{$ValidFrom}";
    public static final String HTML_TEXT_COUPONS_VALID_UNTIL = "{$ValidUntil}";

    public CouponsController(IPageData pageData) {
        super(pageData);
    }

    @Override
    public Fragment getPageFragment() {
        // The phone path needs loaded page data with a first content; tablets and pages without
        // that fall through to the list fragment.
        if (!DeviceSettings.isTablet() && mNewPageData != null && mNewPageData.getContent(0) != null) {
            if (mNewPageData.getContent(0).getFeedItemsCount() == 0) {
                // This controller is passed both as the fragment's controller and as its wait
                // callback, so dataFinishedLoading later replaces the loading view.
                return new LoadingFragment(this, this);
            } else if (getActiveFeed() != null && getActiveFeed().getFeedItemsCount() == 1) {
                return getPageDetailFragment();
            }
            return getDisplayFragment(mNewPageData.getContent(0));
        }
        return new CouponsListFragment(this);
    }

    private Fragment getDisplayFragment(ICouponsPageData.ICouponsFeedData feedData) {
        Fragment f;
        // Exactly one item opens the detail view directly; zero items, several items or a null
        // feed give the list.
        if (feedData != null && 1 == feedData.getFeedItemsCount()) {
            f = getPageDetailFragment();
            if (f == null) {
                return null;
            }
            if (isMultiPaneDisplay(f) && f instanceof IMultiPaneSupport) {
                ((IMultiPaneSupport)f).setMultiPaneDisplay(true);
            }
        }
        else {
            f = new CouponsListFragment(this);
        }
        return f;
    }

    @Override
    public void dataFinishedLoading(FragmentActivity activity, IPageData.IPageFeedData feed, boolean cachedData) {

        // The loaded feed is cast to the coupons feed type; a null result from getDisplayFragment
        // leaves the current fragment in place.
        Fragment f = getDisplayFragment((ICouponsPageData.ICouponsFeedData)feed);
        if (f != null) {
            doFragmentTransition(activity, f);
        }
    }

    @Override
    public Fragment getPageDetailFragment() {
        return new CouponsDetailsFragment(this);
    }

    @Override
    protected boolean supportDualPaneDisplay(Fragment targetFragment) {
        return true;
    }

    @Override
    public void shareAction(ICouponsPageData.ICouponsFeedItemData mCouponFeedItemData, FragmentActivity context) {
        String appName = context.getString(R.string.app_name);
        // Falls back to the plain title when the coupon has no offer title.
        String offerTitle = mCouponFeedItemData.getOfferTitle() != null ? mCouponFeedItemData.getOfferTitle() : mCouponFeedItemData.getTitle();

        // Values handed to the share-description translation together with the active feed's
        // custom translation.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appName", appName);
        map.put("offerTitle", offerTitle);

        JSONObject socialInfoJson = new JSONObject();
        String appLink = Injector.getInstance().inject(IAppData.class).getApplicationLink();
        String title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(
                "{$HtmlTextCouponsShareTitle}",
                getActiveFeed().getCustomTranslation(),
                null);
        String emailBody = Injector.getInstance().inject(ILocalization.class).getTranslatedString(
                "{$HtmlTextCouponsShareDescription}",
                getActiveFeed().getCustomTranslation(),
                map);

        try {
            // putOpt skips null values, so a missing link, title or body is simply left out of the
            // JSON.
            socialInfoJson.putOpt("url", appLink);
            socialInfoJson.putOpt("title", title);
            socialInfoJson.putOpt("emailBody", emailBody);
        }
        catch (JSONException e) {
            ;
        }

        SocialInfo socialInfo = SocialInfo.build(socialInfoJson);

        // The coupon id and the feed's custom translation go along with the social info when
        // opening the share intent.
        Utils.UI.openShareIntent(socialInfo,
                null,
                context,
                getActiveFeed().getCustomTranslation(),
                mCouponFeedItemData.getId());
    }

    /**
     * Formats seconds since the epoch with a pattern, multiplying by 1000 for milliseconds: 86400
     * becomes 86,400,000, one day after the epoch. A non-positive time or a blank pattern returns
     * an empty string, and an exception from format is logged and also leaves the empty string.
     */
    public static String dateStringFromUNIXWithFormat(String format, long unixTimeDateSec) {
        String result = "";
        if(unixTimeDateSec > 0 && !Utils.Strings.isBlankString(format)) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date mDate = new java.util.Date(unixTimeDateSec*1000);
            try {
                result = sdf.format(mDate);
            }
            catch (Exception ex) {
                Utils.Log.v("Utils Class", "Error when trying to convert from String to Date String with Format");
            }
        }
        return  result;
    }
}
