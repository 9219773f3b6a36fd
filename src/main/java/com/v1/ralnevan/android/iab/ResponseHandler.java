/*
 * Keeps at most one registered PurchaseObserver in a static field and forwards each billing result
 * to it. Results that arrive while none is registered are dropped, and a buy page with no observer
 * only logs a warning. The field is read and written under the class lock, but the callbacks run
 * later on the observer's handler, outside that lock.
 */
package com.v1.ralnevan.android.iab;

import android.app.PendingIntent;
import android.content.Intent;

import com.v1.ralnevan.android.utils.MLog;

/** Passes the market's answers to the registered observer, on the observer's thread. */
public final class ResponseHandler {
    private static final String TAG = "ResponseHandler";
    private static PurchaseObserver sPurchaseObserver;

    private ResponseHandler() {
    }

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Only the observer currently registered can clear the field. An old observer that unregisters
     * after a new one has registered leaves the new one in place.
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    private static synchronized PurchaseObserver observer() {
        return sPurchaseObserver;
    }

    public static void checkBillingSupportedResponse(final boolean supported) {
        // The observer is read once and captured, so the posted callback reaches it even if
        // another observer registers before the callback runs.
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
        }
    }

    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        PurchaseObserver observer = observer();
        if (observer == null) {
            MLog.w(TAG, "No observer to open the buy page");
        } else {
            // Unlike the other answers, the buy page starts at once on the calling thread rather
            // than through the handler.
            observer.startBuyPageActivity(pendingIntent, intent);
        }
    }

    public static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, code);
                }
            });
        }
    }

    public static void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode code) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRestoreTransactionsResponse(request, code);
                }
            });
        }
    }

    public static void handlePurchaseStateChanged(final String signedData, final String signature) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onPurchaseStateChange(signedData, signature);
                }
            });
        }
    }
}
