// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which would reach Stripe's servers: it makes card
// tokens here and never charges. Its tokens are ones whose charge is declined (like Stripe's tok_chargeDeclined)
// unless a test's own call, approveCharges(true), makes it answer with tokens that can be charged.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.concurrent.atomic.AtomicInteger;

public class Stripe {

    private static final AtomicInteger sTokenCount = new AtomicInteger();
    private static volatile boolean sApproveCharges;

    private final String mPublishableKey;

    public Stripe(String publishableKey) {
        mPublishableKey = publishableKey;
    }

    /** For tests: whether the next tokens can be charged (true) or are declined at their charge (false, the default) */
    public static void approveCharges(boolean approve) {
        sApproveCharges = approve;
    }

    /** Answers on the main thread, after the caller returns, as the SDK answers after its request */
    public void createToken(Card card, final TokenCallback callback) {
        // A bad key fails only in the callback here, while the SDK's constructor throws
        // AuthenticationException at once.
        final Exception error = mPublishableKey == null || !mPublishableKey.startsWith("pk_")
                ? new IllegalArgumentException("Invalid publishable key") : null;
        final Token token = new Token((sApproveCharges ? "tok_" : "tok_chargeDeclined_")
                + card.getLast4() + "_" + sTokenCount.incrementAndGet());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) callback.onError(error);
                else callback.onSuccess(token);
            }
        });
    }
}
