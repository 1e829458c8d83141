package com.zalnovio.app.payment.stripe;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.zalnovio.app.Utils;
import com.zalnovio.app.payment.stripe.data.CreditCardDetails;

import java.util.Calendar;

/**
 * Checks a card the way Stripe checks it, then asks Stripe for its token; the server charges the token
 */
public class StripeWrapper {

	/**
	 * Calls exactly one of the callback's answers: a card field found invalid, the token, or an error getting it
	 */
	public static void getTokenForCreditCard(CreditCardDetails card, String publishableKey, final IPaymentCallback callback) {
		String number = card.getNumber() == null ? "" : card.getNumber().replaceAll("[\\s-]", "");
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		if (!number.matches("\\d{13,19}") || !passesLuhn(number)) {
			callback.cardNumberInvalid();
		} else if (card.getExpMonth() < 1 || card.getExpMonth() > 12) {
			callback.cardExpirationMonthInvalid();
		} else if (card.getExpYear() < year) {
			callback.cardExpirationYearInvalid();
		} else if (card.getExpYear() == year && card.getExpMonth() < now.get(Calendar.MONTH) + 1) {
			callback.cardExpirationDateInvalid();
		} else if (card.getCvc() == null || !card.getCvc().matches("\\d{3,4}")) {
			callback.cardCVVInvalid();
		} else if (Utils.Strings.isBlankString(publishableKey) || Utils.Strings.isBlankString(card.getOwnerName())) {
			callback.cardDetailsAInvalid();
		} else {
			callback.startGettingToken();
			Card stripeCard = new Card(number, card.getExpMonth(), card.getExpYear(), card.getCvc());
			new Stripe(publishableKey).createToken(stripeCard, new TokenCallback() {
				@Override
				public void onSuccess(Token token) {
					callback.finishGettingToken();
					callback.successGettingToken(token.getId());
				}

				@Override
				public void onError(Exception error) {
					callback.finishGettingToken();
					callback.errorGettingToken(error.getMessage());
				}
			});
		}
	}

	/** The card number's check digit (the Luhn sum of its digits is a multiple of 10) */
	private static boolean passesLuhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
