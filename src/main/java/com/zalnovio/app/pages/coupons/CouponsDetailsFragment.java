/*
 * Builds a coupon's detail screen from the active feed's current item, using the right-to-left or
 * left-to-right layout according to the app data. Every label goes through translate, which looks
 * up keys with the active feed's custom translation. The claim state is stored in preferences
 * under the coupon id, so a claimed coupon shows as redeemed and disabled each time the screen is
 * built again. Template colors are applied last, once the whole tree, hours rows included, has
 * been filled.
 */
package com.zalnovio.app.pages.coupons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.PreferencesWrapper;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.coupons.data.ICouponsPageData;
import com.zalnovio.app.utils.DateTime.DateTimeFormatter;
import com.zalnovio.app.utils.ImageLoader;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * A coupon: its offer, description, validity and opening hours, its link, share and the claim (redeem) button.
 */
public class CouponsDetailsFragment extends ConduitFragment implements IMultiPaneSupport {

	private ICouponsController mController;
	/**
	 * Only stored and reported back through the multi-pane interface; nothing in this fragment
	 * reads it.
	 */
	private boolean mIsMultiPane = false;
	/**
	 * Set in onCreateView. The click listeners read it later, so it must remain the item the view
	 * was built for.
	 */
	private ICouponsPageData.ICouponsFeedItemData mItem;

	public CouponsDetailsFragment(ICouponsController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final boolean isRtl = Injector.getInstance().inject(IAppData.class).isRtl();
		View root = inflater.inflate(isRtl ? R.layout.coupons_page_details_rtl : R.layout.coupons_page_details_ltr, container, false);
		// The item shown is whichever one the active feed marks as current when the view is
		// created.
		mItem = mController.getActiveFeed().getCurrentFeedItem();

		setText(root, R.id.coupon_title, mItem.getTitle());
		ImageLoader.getInstance().loadImage((ImageView) root.findViewById(R.id.coupon_image), mItem.getCouponImage(), Utils.UI.PHOTO_PLACEHOLDER_ICON, 0);
		// Coming-soon coupons show a fixed translated text instead of the offer.
		setText(root, R.id.coupon_offer, mItem.getIsComingSoon() ? translate("{$HtmlTextCouponsComingSoon}") : getOfferText());
		setText(root, R.id.coupon_description, mItem.getCouponDescription());
		setText(root, R.id.coupon_deal_details, mItem.getDealDetails());
		setText(root, R.id.coupon_disclaimer, mItem.getCouponDisclaimer());

		String dateFormat = translate(CouponsController.DATE_SHORT_YEAR_KEY);
		StringBuilder validity = new StringBuilder();
		// A date of 0 or less counts as not set. When both dates are set they go on two lines,
		// "from" first, then "until".
		if (mItem.getValidFrom() > 0) {
			validity.append(translate(CouponsController.HTML_TEXT_COUPONS_VALID_FROM)).append(": ")
					.append(CouponsController.dateStringFromUNIXWithFormat(dateFormat, mItem.getValidFrom()));
		}
		if (mItem.getValidUntil() > 0) {
			validity.append(validity.length() > 0 ? "\n" : "").append(translate(CouponsController.HTML_TEXT_COUPONS_VALID_UNTIL)).append(": ")
					.append(CouponsController.dateStringFromUNIXWithFormat(dateFormat, mItem.getValidUntil()));
		}
		setText(root, R.id.coupon_validity, validity.toString());
		addOpeningHours(inflater, (LinearLayout) root.findViewById(R.id.coupon_hours), isRtl);

		// With a blank URL the link text is null, but the click listener is still attached.
		TextView link = (TextView) setText(root, R.id.coupon_link, Utils.Strings.isBlankString(mItem.getUrl()) ? null : translate("{$HtmlTextCouponsLink}"));
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.Navigation.openInternalBrowser(getActivity(), mItem.getUrl(), true, null, mItem.getId());
			}
		});
		setText(root, R.id.coupon_share, translate("HtmlTextShareButtonText")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.shareAction(mItem, getActivity());
			}
		});
		final TextView claim = (TextView) setText(root, R.id.coupon_claim, mItem.getClaim() ? translate("{$HtmlTextCouponsClaim}") : null);
		// A coupon shows as redeemed only when it is claimable and its id is stored as true in
		// preferences.
		if (mItem.getClaim() && PreferencesWrapper.getBooleanValue(mItem.getId())) {
			showRedeemed(claim);
		}
		claim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The claim is stored before the analytics record and the button change, so a
				// rebuilt screen still shows it redeemed.
				PreferencesWrapper.saveBoolean(mItem.getId(), true, true);
				Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder()
						.action(IAnalytics.AnalyticsAction.Action_CouponClaimed).couponId(mItem.getId()).build());
				showRedeemed(claim);
			}
		});

		// Colors the whole inflated tree, including the hours rows added above, so it must run
		// after them.
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	/**
	 * Disabling the button stops further click events, so a coupon is claimed at most once per
	 * screen.
	 */
	private void showRedeemed(TextView claim) {
		claim.setText(translate("{$CouponsRedeemedText}"));
		claim.setEnabled(false);
	}

	/** The offer, as the list's badge shows it */
	private String getOfferText() {
		// Allows up to three decimals with no trailing zeros, so 12.5 prints as 12.5 and 10.0
		// prints as 10.
		DecimalFormat formatter = new DecimalFormat("##.###");
		// Type 3 shows its own offer title. Any type other than 1 or 3 shows nothing.
		if (mItem.getType() == 3) {
			return mItem.getOfferTitle();
		}
		if (mItem.getType() != 1) {
			return null;
		}
		double discount = mItem.getDiscount();
		// Offer type 1 is an amount off. Discount type 0 is a percent (20 gives "20%"); otherwise
		// the currency symbol comes before the amount.
		if (mItem.getDiscountOfferType() == 1) {
			String amount = mItem.getDiscountType() == 0 ? formatter.format(discount) + "%" : mItem.getCurrencySymbol() + formatter.format(discount);
			return amount + " " + translate("{$HtmlTextCouponsPriceOff}");
		}
		// Offer type 2 shows the price after the discount. With a percent, 20 off a price of 50
		// gives (100 - 20) * 50 / 100 = 40; otherwise the result is 50 - 20 = 30.
		if (mItem.getDiscountOfferType() == 2) {
			double price = mItem.getDiscountType() == 0 ? (100.0 - discount) * mItem.getPrice() / 100.0 : mItem.getPrice() - discount;
			return mItem.getCurrencySymbol() + formatter.format(price);
		}
		return null;
	}

	/** One row a day, from the locale's first day of the week */
	private void addOpeningHours(LayoutInflater inflater, LinearLayout container, boolean isRtl) {
		ICouponsPageData.ICouponsOpeningDates dates = mItem.getOpeningDates();
		// A coupon without opening dates or hours gets no rows at all.
		if (dates == null || dates.getOpeningHours() == null) {
			return;
		}
		String[] dayNames = Utils.DateTime.getDaysNames(getCustomTranslation());
		int firstDay = DateTimeFormatter.getFirstDayOfWeek();
		// The day runs from 0 to 6 and wraps, so a first day of 1 gives 1, 2, …, 6, 0. That value
		// indexes dayNames and is matched against getDays as is, so both must use the same 0-6
		// numbering.
		for (int i = 0; i < 7; i++) {
			int day = (firstDay + i) % 7;
			StringBuilder hours = new StringBuilder();
			for (ICouponsPageData.ICouponsOpeningHours opening : dates.getOpeningHours()) {
				// Several openings on the same day stack on separate lines; a day with none gets
				// no row.
				if (opening.getDays() != null && opening.getDays().contains(day)) {
					hours.append(hours.length() > 0 ? "\n" : "").append(opening.getStartHour()).append(" - ").append(opening.getEndHour());
				}
			}
			if (hours.length() > 0) {
				View row = inflater.inflate(isRtl ? R.layout.about_us_item_hours_rtl : R.layout.about_us_item_hours_ltr, container, false);
				Utils.UI.changeContType(row, "%contTypeReplace%", "contTypeB");
				((TextView) row.findViewById(R.id.days_text)).setText(dayNames[day]);
				((TextView) row.findViewById(R.id.hours_text)).setText(hours);
				container.addView(row);
			}
		}
	}

	/**
	 * Returns the view so callers can attach a click listener in the same expression.
	 */
	private View setText(View root, int id, String text) {
		TextView view = (TextView) root.findViewById(id);
		Utils.Strings.setTextToTextView(text, view);
		return view;
	}

	private String translate(String key) {
		return Utils.Strings.getTranslatedText(key, getCustomTranslation(), null);
	}

	private JSONObject getCustomTranslation() {
		// Null when no feed is active; translate then receives a null translation object.
		return mController.getActiveFeed() != null ? mController.getActiveFeed().getCustomTranslation() : null;
	}

	@Override
	public void setMultiPaneDisplay(boolean multiPaneDisplay) {
		mIsMultiPane = multiPaneDisplay;
	}

	@Override
	public boolean isMultiPaneDisplay() {
		return mIsMultiPane;
	}
}
