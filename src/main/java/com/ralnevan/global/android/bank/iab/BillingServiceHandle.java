package com.ralnevan.global.android.bank.iab;

import android.content.Context;

import com.ralnevan.global.android.bank.IBankAnalyticsManager;

/**
 * What an inventory asks of the billing service: whether billing works, a purchase, and the
 * acknowledgement of a processed purchase.
 */
public interface BillingServiceHandle {

    void setContext(Context context);

    boolean checkBillingSupported(IBankAnalyticsManager analytics);

    boolean requestPurchase(String productId, String developerPayload);

    void unbind();

    /** Tells the market that the purchases in the signed data are handled, so it stops sending them. */
    void sendOrderProcessedAck(String signedData, boolean succeeded, IBankAnalyticsManager analytics, boolean isRetry);
}
