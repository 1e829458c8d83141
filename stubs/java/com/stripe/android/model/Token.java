// Stand-in for Stripe's Android SDK (com.stripe:stripe-android): a card token, sent to the server that charges it.
package com.stripe.android.model;

public class Token {

    private final String mId;

    public Token(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
