package com.ralnevan.global.android.bank.iab;

import android.content.Context;
import android.os.Handler;

import com.ralnevan.global.android.bank.IBankAnalyticsManager;

/**
 * A purchase observer under the name that the inventory extends; the purchase state reaches it as
 * {@link #onPurchaseStateChanged}.
 */
public abstract class BillingObserver extends PurchaseObserver {

    public BillingObserver(Context context, IBankAnalyticsManager analytics, PurchaseVerifier verifier, Handler handler) {
        super(context, analytics, verifier, handler);
    }

    @Override
    public final void onPurchaseStateChange(String signedData, String signature) {
        onPurchaseStateChanged(signedData, signature);
    }

    public abstract void onPurchaseStateChanged(String signedData, String signature);
}
