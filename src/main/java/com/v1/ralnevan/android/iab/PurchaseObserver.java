/*
 * Receives the billing results that ResponseHandler forwards. The four abstract callbacks run on
 * the handler's thread through post, while startBuyPageActivity runs on the caller's thread and
 * launches the market's PendingIntent from the held activity. An instance receives nothing until
 * it is registered with ResponseHandler.
 */
package com.v1.ralnevan.android.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.v1.ralnevan.android.utils.MLog;

/**
 * Hears the market's answers for an activity; they are posted to the handler's thread. The buy
 * page is started from the activity.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";
    private final Activity activity;
    private final Handler handler;

    public PurchaseObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(String signedData, String signature);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

    /** Opens the market's buy page. */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // Request code, flags mask and flags are all zero; a failed send is only logged, and
            // no callback reports it.
            activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            MLog.e(TAG, "Buy page could not be started", e);
        }
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }
}
