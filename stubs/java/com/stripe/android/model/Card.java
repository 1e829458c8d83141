// Stand-in for Stripe's Android SDK (com.stripe:stripe-android): the card a token is asked for.
package com.stripe.android.model;

public class Card {

    private final String mNumber;

    /** The stand-in keeps only the number, for the token's name */
    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        mNumber = number;
    }

    public String getLast4() {
        return mNumber == null || mNumber.length() < 4 ? mNumber : mNumber.substring(mNumber.length() - 4);
    }
}
