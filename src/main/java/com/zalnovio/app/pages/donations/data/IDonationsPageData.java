/*
 * Describes a donations page as data. Each feed has a header holding only an id, and its items are
 * causes to give to. Each cause has a payment (amount, currency code and the providers that can
 * take it) and the texts shown after a donation succeeds.
 */
package com.zalnovio.app.pages.donations.data;

import com.zalnovio.app.pages.data.IPageData;

import java.util.ArrayList;

import org.json.JSONObject;

public interface IDonationsPageData extends IPageData<IDonationsPageData.IDonationsFeedData> {

	interface IDonationsHeader {
		String getId();
	}

	/** A way to pay: type 0 is PayPal. Its raw JSON goes back to the payment page */
	interface IDonationPaymentProvider {
		void setId(String id);
		void setType(int type);
		String getId();
		int getType();
		void setJsonObject(JSONObject jsonObject);
		JSONObject getJsonObject();
	}

	/**
	 * The amount and currency code to give, with the providers it can be paid through, added one
	 * at a time.
	 */
	interface IDonationsPayment {
		void setAmount(double amount);
		void setCurrencyCode(String currencyCode);
		double getAmount();
		String getCurrencyCode();
		void addDonationPaymentProvider(IDonationPaymentProvider donationPaymentProvider);
		ArrayList<IDonationPaymentProvider> getDonationPaymentProviders();
	}

	/**
	 * A cause to give to, with the title and details shown once the donation succeeds.
	 */
	interface IDonationsItemData {
		IDonationsPayment getDonationsPayment();
		String getId();
		String getTitle();
		String getDescription();
		String getMainImage();
		String getSuccessTitle();
		String getSuccessDetails();
	}

	interface IDonationsFeedData extends IPageFeedData<IDonationsHeader, IDonationsItemData> {
	}
}
