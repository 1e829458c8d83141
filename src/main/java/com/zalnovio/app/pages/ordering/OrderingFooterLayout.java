/*
 * A footer bar for the ordering pages that shows a translated action label and the order's total
 * price, and reports usage when tapped. Construction inflates either the left-to-right or the
 * right-to-left layout, as the app data reports, and sets the order-total label. Callers then use
 * setFragmentType to choose the label and hide the price for later checkout steps, and setOrder to
 * fill in the price. setOrder has to come before sendUsage or sendPaymentCheckoutUsage, because
 * both read the stored order. sendUsage picks the analytics record from the last type set.
 */
package com.zalnovio.app.pages.ordering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.ordering.IOrderingController.FragmentType;
import com.zalnovio.app.pages.ordering.data.Order;

public class OrderingFooterLayout extends RelativeLayout {
	private Order mOrder;
	/**
	 * Last type passed to setFragmentType; starts as MAIN, so sendUsage sends the click record
	 * before any type is set.
	 */
	private FragmentType mType = FragmentType.MAIN;

	public OrderingFooterLayout(Context context) {
		super(context);
		buildLayout();
	}

	public OrderingFooterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildLayout();
	}

	public OrderingFooterLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		buildLayout();
	}

	private static final String LMS_NEXT = "{$OrderingNext}";
	private static final String LMS_SUBMIT = "{$OrderingSubmit}";
	private static final String LMS_CHECKOUT = "{$OrderingCheckout}";
	private static final String LMS_ORDER_NOW = "{$OrderingOrderTotal}";

	/**
	 * Delivery details, card entry and order screens each get their own label and hide the price
	 * row; any other type gets the order-total label and leaves the price row's visibility as it
	 * was.
	 */
	public void setFragmentType(FragmentType type) {
		String text;
		View price_layout = findViewById(R.id.footer_price_layout);
		switch (type) {
		case DELIVERY_DETAILS:
			text = LMS_NEXT;
			price_layout.setVisibility(View.GONE);
			break;
		case CREDIT_CARD_INFORMATION:
			text = LMS_SUBMIT;
			price_layout.setVisibility(View.GONE);
			break;
		case ORDER:
			text = LMS_CHECKOUT;
			price_layout.setVisibility(View.GONE);
			break;
		default:
			text = LMS_ORDER_NOW;
			break;
		}
		setButtonText(text);
		mType = type;
	}

	/**
	 * Types not listed here, such as CREDIT_CARD_INFORMATION, send nothing; the ORDER case reports
	 * a checkout with status 0 and no provider error.
	 */
	public void sendUsage() {
		switch (mType) {
		case DELIVERY_DETAILS : 
			sendClickUsage(8);
			break;
		case ORDER:
			// -1: no provider error
			sendPaymentCheckoutUsage(0, -1);
			break;
		case ITEM_DETAILS:
		case MAIN:
			sendClickUsage(7);
		}
	}

	private void buildLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(Injector.getInstance().inject(IAppData.class).isRtl() ?
		                    R.layout.ordering_footer_rtl : R.layout.ordering_footer, this);
		setButtonText(LMS_ORDER_NOW);
	}

	private void setButtonText(String text) {
		Utils.Strings.setTranslatedString((TextView)findViewById(R.id.footer_text), text, null);
	}

	public void setOrder(Order order) {
		mOrder = order;
		double totalPrice = order.getPrice();
		String currency = order.getCurrencySign();
		TextView footerPrice = (TextView) findViewById(R.id.footer_price);
		// A zero or NaN total leaves the price text as it was; otherwise the currency sign is
		// prefixed to the locale-formatted number, e.g. sign € and total 12.5 give € followed by
		// the formatted 12.5.
		if (totalPrice != 0 && !Double.isNaN(totalPrice)) {
			String priceValue = currency
					+ Injector
							.getInstance()
							.inject(ILocalization.class)
							.formatNumber((float)totalPrice);
			Utils.Strings.setTextToTextView(priceValue, footerPrice);
		}
		// Pulses the price row once for each newly added item, then clears the flag so later calls
		// with the same order do not pulse again.
		if (order.isNewItemAdded()) {
			View price_layout = findViewById(R.id.footer_price_layout);
			Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
			price_layout.startAnimation(ani);
			order.setNewItemAdded(false);
		}
	}
	
	private void sendClickUsage(int categoryClick) {
		IAnalytics analytics = Injector.getInstance().inject(IAnalytics.class);
		AnalyticsBuilderObject gaData = new AnalyticsBuilderObject.Builder()
				.category(0).action(21)
				.schemeType(Integer.toString(categoryClick))
				.sessionId(mOrder.getSessionId()).build();
		analytics.addGlobalAnalyticsRecord(gaData);
	}
	

	public void sendPaymentCheckoutUsage(int status, int paymentError) {
		IAnalytics analytics = Injector.getInstance().inject(IAnalytics.class);
		AnalyticsBuilderObject.Builder gaDataBuilder = new AnalyticsBuilderObject.Builder()
				.category(0)
				.action(17)
				.status(status)
				.paymentType(4)
				.paymentSum(mOrder.getTotalPrice())
				.itemId(mOrder.getSessionId())
				.providerType(mOrder.getProviderType())
				.providerId(mOrder.getProviderId());
		// A value of -1 or below omits the provider error, while 0 and above is recorded;
		// sendUsage passes -1, so its checkout record has no provider error.
		if (paymentError > -1) {
				gaDataBuilder = gaDataBuilder.providerError(paymentError);
		}
		AnalyticsBuilderObject gaData = gaDataBuilder.build();
		analytics.addGlobalAnalyticsRecord(gaData);
	}
}
