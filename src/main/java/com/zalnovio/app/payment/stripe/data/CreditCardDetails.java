/*
 * Immutable holder for the card fields as the user typed them. Nothing is checked here: the number
 * may still contain spaces or dashes, and the month and year are raw values that the token request
 * validates.
 */
package com.zalnovio.app.payment.stripe.data;

/**
 * The card the user typed, held only for asking for its token
 */
public class CreditCardDetails {

	private final String mNumber;
	private final int mExpMonth;
	private final int mExpYear;
	private final String mCvc;
	private final String mOwnerName;

	public CreditCardDetails(String number, int expMonth, int expYear, String cvc, String ownerName) {
		mNumber = number;
		mExpMonth = expMonth;
		// The year is compared against the full calendar year, so a two-digit year such as 27
		// counts as already past.
		mExpYear = expYear;
		mCvc = cvc;
		mOwnerName = ownerName;
	}

	public String getNumber() {
		return mNumber;
	}

	public int getExpMonth() {
		return mExpMonth;
	}

	public int getExpYear() {
		return mExpYear;
	}

	public String getCvc() {
		return mCvc;
	}

	public String getOwnerName() {
		return mOwnerName;
	}
}
