/*
 * Observer built from an Activity and a Handler through the PurchaseObserver constructor. Only
 * onBillingSupported affects anything outside this class, by passing the flag to Platform.
 * Purchase and restore responses are just logged at a level chosen by their response code.
 */
package com.v1.ralnevan.android.iab;

import android.app.Activity;
import android.os.Handler;

import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.utils.MLog;

/**
 * Forwards billing support to Platform; the other callbacks only log. Purchase state is handled by
 * ResponseHandler via RalnevanBillingService.
 */
public class RalnevanPurchaseObserver extends PurchaseObserver {
    /**
     * Used for debug logs.
     */
    private static final String TAG = "RalnevanPurchaseObserver";

    public RalnevanPurchaseObserver(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void onBillingSupported(boolean supported) {
        MLog.i(TAG, "onBillingSupported:" + (supported ? "true" : "false"));
        // Platform receives the raw flag, so an unsupported result is reported as well as a
        // supported one.
        Platform.getInstance().onBillingSupported(supported);

    }

    @Override
    public void onPurchaseStateChange(String signedData, String signature) {
        // do nothing - this is handled by ResponseHandler
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        // request is dereferenced for mProductId before any check, so it must not be null.
        MLog.i(TAG, request.mProductId + ": " + responseCode);
        // RESULT_OK and RESULT_USER_CANCELED log at info level; any other code logs as an error
        // with the product id.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            MLog.i(TAG, "purchase was successfully sent to server:" + request.mProductId);
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            MLog.i(TAG, "user canceled purchase:" + request.mProductId);
        } else {
            MLog.e(TAG, "purchase failed:" + request.mProductId);
        }
    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        // Only RESULT_OK counts as completion, though both outcomes log at warning level.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            MLog.w(TAG, "completed RestoreTransactions request");
        } else {
            MLog.w(TAG, "RestoreTransactions error: " + responseCode);
        }
    }
}
