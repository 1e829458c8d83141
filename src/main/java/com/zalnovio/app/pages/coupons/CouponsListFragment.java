/*
 * Renders each coupon of a feed as a list row and wires its share button back to the controller.
 * processNewRowType gathers the row's views into a holder once and stores it on the row. bindRow
 * fetches that holder, hides every optional view, then fills in the title, image, price or
 * discount, validity dates with their label, and the coming-soon and redeemed badges. Every
 * translation goes through ILocalization with the active feed's custom translation as override,
 * and dates are formatted by the controller's static helper.
 */
package com.zalnovio.app.pages.coupons;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.coupons.data.ICouponsPageData;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.utils.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponsListFragment extends BaseListFragment<ICouponsPageData.ICouponsFeedData, ICouponsPageData.ICouponsFeedItemData> {

    /**
     * Caches the row's child views so bindRow does not search the view tree for each item.
     */
    private static class CouponsViewHolder {
        TextView titleTextView;
        TextView upperLeftTextView;
        TextView upperRightTextView;
        TextView validityTextView;
        TextView badgeTextView;
        TextView validityDateTextView;
        TextView bottomTextView;
        ImageView image;
        LinearLayout badgeLinearLayout;
        LinearLayout mainContainer;
        RelativeLayout squareRelativeLayout;
        View redeemOverlayView;
        ImageView shareImageView;
        ImageView specialOfferImageView;
        ImageView veeImageView;
    }

    /**
     * The pattern ##.### prints every integer digit and at most three fraction digits, dropping
     * trailing zeros: 40.0 becomes 40 and 3.14159 becomes 3.142.
     */
    private NumberFormat formatter;

    private ICouponsController mController;
    /**
     * Used as the root container's tag; the tablet variant adds a side-overlay entry and is chosen
     * when the list is in multi-pane display.
     */
    public static final String LEFT_RIGHT_OVERLAY_TAG = "clr_contTypeB_bubbleItem_bg clr_contTypeB_bubbleItem_shadowBrdr";
    public static final String LEFT_RIGHT_TABLET_OVERLAY_TAG = "clr_contTypeB_bubbleItem_bg  clr_contTypeB_bubbleItem_shadowBrdr clr_sideTabletOverlay_bg";

    public CouponsListFragment(ICouponsController controller) {
        super(controller);
        mController = controller;
        formatter = new DecimalFormat( "##.###" );
    }

    @Override
    public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
        HashMap<Integer, Pair<Integer, Integer>> layouts = new HashMap<Integer, Pair<Integer, Integer>>();
        // A single row type, 0, with a left-to-right and a right-to-left layout.
        layouts.put(0, new Pair<Integer, Integer>(R.layout.coupons_page_list_item_ltr, R.layout.coupons_page_list_item_rtl));
        return layouts;
    }

    @Override
    public void processNewRowType(View rowView, int rowType) {
        CouponsViewHolder holder = new CouponsViewHolder();
        holder.titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);
        holder.upperLeftTextView = (TextView)rowView.findViewById(R.id.upperLeftTextView);
        holder.upperRightTextView = (TextView)rowView.findViewById(R.id.upperRightTextView);
        holder.validityTextView = (TextView)rowView.findViewById(R.id.validityTextView);
        holder.badgeTextView = (TextView)rowView.findViewById(R.id.badgeTextView);
        holder.validityDateTextView = (TextView)rowView.findViewById(R.id.validityDateTextView);
        holder.bottomTextView = (TextView)rowView.findViewById(R.id.bottomTextView);
        holder.image = (ImageView)rowView.findViewById(R.id.image);
        holder.redeemOverlayView = rowView.findViewById(R.id.redeemOverlayView);
        holder.shareImageView = (ImageView)rowView.findViewById(R.id.shareImageView);
        holder.specialOfferImageView = (ImageView)rowView.findViewById(R.id.specialOfferImageView);
        holder.veeImageView = (ImageView)rowView.findViewById(R.id.veeImageView);
        holder.badgeLinearLayout = (LinearLayout)rowView.findViewById(R.id.badgeLinearLayout);
        holder.mainContainer = (LinearLayout)rowView.findViewById(R.id.root);
        holder.squareRelativeLayout = (RelativeLayout)rowView.findViewById(R.id.squareRelativeLayout);

        // The tag is set once, when the row is created, so it reflects the multi-pane state at
        // that moment.
        holder.mainContainer.setTag((isMultiPaneDisplay())?LEFT_RIGHT_TABLET_OVERLAY_TAG:LEFT_RIGHT_OVERLAY_TAG);

        // bindRow reads the holder back from this tag, so a row must pass through here before it
        // is bound.
        rowView.setTag(VIEW_HOLDER_TAG, holder);
    }

    @Override
    public void bindRow(View rowView, int rowType, final ICouponsPageData.ICouponsFeedItemData object, int position, ViewGroup viewGroup) {
        CouponsViewHolder holder = (CouponsViewHolder)rowView.getTag(VIEW_HOLDER_TAG);
        // Each optional view is hidden first so that a row view bound earlier to another coupon
        // carries none of its labels, badges or overlays over.
        holder.upperLeftTextView.setVisibility(View.GONE);
        holder.upperRightTextView.setVisibility(View.GONE);
        holder.bottomTextView.setVisibility(View.GONE);
        holder.validityTextView.setVisibility(View.GONE);
        holder.validityDateTextView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the space of the image and the special-offer icon
        // reserved in the layout.
        holder.image.setVisibility(View.INVISIBLE);
        holder.redeemOverlayView.setVisibility(View.GONE);
        holder.specialOfferImageView.setVisibility(View.INVISIBLE);
        holder.badgeLinearLayout.setVisibility(View.GONE);

        holder.titleTextView.setText(object.getTitle());
        ImageLoader.getInstance().loadImage(holder.image, object.getCouponImage(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);

        // Type 1 is broken down by offer type, while types 2 and 3 show the special-offer icon or
        // the offer title; any other type adds nothing here.
        switch(object.getType()) {
            case 1:
                switch (object.getDiscountOfferType()) {
                    case 1:
                        // Offer type 1 shows the discount itself. Discount type 1 puts the
                        // currency symbol beside the amount, and type 0 puts a percent sign. Any
                        // other discount type leaves the amount text empty while its view is still
                        // shown.
                        String offertext = "";
                            /*Calculate discount*/
                        if (object.getDiscountType() == 1) {
                            showCurrencySymbol(object, holder);
                            offertext = String.valueOf(formatter.format(object.getDiscount()));
                        }
                        else if (object.getDiscountType() == 0) {
                            holder.upperRightTextView.setVisibility(View.VISIBLE);
                            holder.upperRightTextView.setText("%");
                            offertext = String.valueOf(formatter.format(object.getDiscount()));
                        }
                        /*|^Calculate discount^|*/

                        holder.upperLeftTextView.setText(offertext);
                        holder.upperLeftTextView.setVisibility(View.VISIBLE);
                        holder.bottomTextView.setText(Injector.getInstance().inject(ILocalization.class).
                                getTranslatedString("{$HtmlTextCouponsPriceOff}", getOverrideTranslation(),null));
                        holder.bottomTextView.setVisibility(View.VISIBLE);
                        break;
                    // Offer type 2 shows the price after the discount. For example, a price of 50
                    // with a fixed discount of 5 gives 45, and with 20 percent it gives (100 - 20)
                    // * 50 / 100 = 40. Other discount types show 0.
                    case 2:
                        double totalPrice = 0.0;
                        if (object.getDiscountType() == 1) {
                            // Price after a fixed-amount discount
                            totalPrice = object.getPrice() - object.getDiscount();
                        }
                        else if (object.getDiscountType() == 0) {
                            // Price after a percentage discount
                            totalPrice = (100.0 - object.getDiscount()) * object.getPrice()/ 100.0;
                        }

                        showCurrencySymbol(object, holder);
                        holder.upperLeftTextView.setText(String.valueOf(formatter.format(totalPrice)));
                        holder.upperLeftTextView.setVisibility(View.VISIBLE);
                        break;
                    // Offer type 4, like coupon type 2, shows only the special-offer icon.
                    case 4:
                        holder.specialOfferImageView.setVisibility(View.VISIBLE);
                        break;
                }

                break;
            case 2:
                holder.specialOfferImageView.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.upperLeftTextView.setText(object.getOfferTitle());
                holder.upperLeftTextView.setVisibility(View.VISIBLE);
                break;
        }

        /*Show ValidFrom - ValidUntil*/
        boolean hasValidFrom = false;
        boolean hasValidUntil = false;

        // The date pattern itself comes from localization, so date layout follows the current
        // translation.
        String dareFormatKey = Injector.getInstance().inject(ILocalization.class).getTranslatedString(CouponsController.DATE_SHORT_YEAR_KEY,getOverrideTranslation(), null);

        String validityDateText = "";
        // Non-positive timestamps count as absent; with both dates set the text becomes start -
        // end, and with one set it is that date alone.
        if (object.getValidFrom() > 0){
            hasValidFrom = true;
            validityDateText = CouponsController.dateStringFromUNIXWithFormat(dareFormatKey, object.getValidFrom());
        }

        if (object.getValidUntil() > 0){
            hasValidUntil = true;
            validityDateText += ((hasValidFrom) ? " - " : "")+CouponsController.dateStringFromUNIXWithFormat(dareFormatKey,object.getValidUntil());
        }

        // Stays hidden when both dates are absent or when formatting produced empty strings.
        if (!Utils.Strings.isBlankString(validityDateText)) {
            holder.validityDateTextView.setText(validityDateText);
            holder.validityDateTextView.setVisibility(View.VISIBLE);
        }
        /*|^Show ValidFrom - ValidUntil^|*/

        /*Show prefix for validity*/
        if (hasValidFrom || hasValidUntil) {
            // The label depends on which dates exist: both, the start only, or the end only.
            String validityLabel = null;
            if (hasValidFrom && hasValidUntil) {
                validityLabel = Injector.getInstance().inject(ILocalization.class).getTranslatedString(CouponsController.HTML_TEXT_COUPONS_VALIDITY,getOverrideTranslation(), null);
            }
            else if (hasValidFrom) {
                validityLabel = Injector.getInstance().inject(ILocalization.class).getTranslatedString(CouponsController.HTML_TEXT_COUPONS_VALID_FROM,getOverrideTranslation(), null);
            }
            else if (hasValidUntil) {
                validityLabel = Injector.getInstance().inject(ILocalization.class).getTranslatedString(CouponsController.HTML_TEXT_COUPONS_VALID_UNTIL,getOverrideTranslation(), null);
            }

            if (!Utils.Strings.isBlankString((validityLabel))) {
                // In right-to-left layouts the colon goes before the label, otherwise after it.
                holder.validityTextView.setText(
                        (Injector.getInstance().inject(IAppData.class).isRtl()) ?
                                ":"+validityLabel :
                                validityLabel + ":"
                );
                holder.validityTextView.setVisibility(View.VISIBLE);
            }
        }
        /*|^Show prefix for validity^|*/

        if (object.getIsComingSoon()) {
            holder.badgeLinearLayout.setVisibility(View.VISIBLE);
            holder.badgeTextView.setText(getFeedTranslatedString("{$HtmlTextCouponsComingSoon}",null));
            holder.veeImageView.setVisibility(View.GONE);
        }

        // Claim state is a per-coupon boolean preference keyed by the coupon id. The overlay and
        // redeemed badge appear only when the coupon's claim flag and that preference are both
        // true.
        boolean isClaimed = PreferencesWrapper.getBooleanValue(object.getId());
        if (object.getClaim() && isClaimed){
            holder.redeemOverlayView.setVisibility(View.VISIBLE);
            holder.badgeLinearLayout.setVisibility(View.VISIBLE);
            holder.badgeTextView.setText(getFeedTranslatedString("{$CouponsRedeemedText}",null));
            holder.veeImageView.setVisibility(View.VISIBLE);
            holder.squareRelativeLayout.setEnabled(false);
        }
        else {
            // Re-enabling here matters because a row view disabled for one redeemed coupon may
            // later be bound to another coupon.
            holder.squareRelativeLayout.setEnabled(true);
        }

        // Each bind sets a new listener that captures this row's coupon, replacing the one from
        // any earlier bind, so share acts on the item currently shown.
        holder.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.shareAction(object, getActivity());
            }
        });




    }

    /**
     * Puts the coupon's currency symbol in the upper-right view and shows it; used for
     * fixed-amount discounts and for every discounted price.
     */
    private void showCurrencySymbol(ICouponsPageData.ICouponsFeedItemData mCouponFeedItemData, CouponsViewHolder holder) {
        holder.upperRightTextView.setText(mCouponFeedItemData.getCurrencySymbol());
        holder.upperRightTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The active feed's custom translation, or null when there is no controller or active feed;
     * passed as the override to each translation lookup here.
     */
    protected JSONObject getOverrideTranslation() {
        return (mController != null && mController.getActiveFeed() != null) ? mController.getActiveFeed().getCustomTranslation() : null;
    }
}
