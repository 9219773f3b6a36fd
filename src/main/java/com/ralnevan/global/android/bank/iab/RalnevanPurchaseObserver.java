package com.ralnevan.global.android.bank.iab;

import android.content.Context;
import android.os.Handler;

import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.iab.BillingService.RequestPurchase;
import com.ralnevan.global.android.bank.iab.BillingService.RestoreTransactions;
import com.ralnevan.global.android.bank.iab.Consts.ResponseCode;
import com.ralnevan.global.android.util.MLog;

public abstract class RalnevanPurchaseObserver extends PurchaseObserver {
    private static final String TAG = "RalnevanPurchaseObserver";
    
    public RalnevanPurchaseObserver(Context context, IBankAnalyticsManager analyticsManager, IPurchaseVerifier purchaseVerifier, Handler handler) {
        super(context, analyticsManager, purchaseVerifier, handler);
    }

    /**
     * Called by the {@link ResponseHandler} when the Billing Service reports
     * whether billing is supported.
     * 
     * @param supported true if billing is supported; otherwise false
     */
    @Override
    public void onBillingSupported(boolean supported) {
        MLog.i(TAG, "onBillingSupported:" + (supported ? "true" : "false"));
    }

    /**
     * Called by the {@link ResponseHandler} when the Billing Service responds
     * to a purchase request. Only logs the outcome.
     * 
     * @param request
     *            an object representing the product purchase request by the
     *            user
     * @param responseCode
     *            the response code of the request
     */
    @Override
    public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
        MLog.i(TAG, request.mProductId + ": " + responseCode);
        if (responseCode == ResponseCode.RESULT_OK) {
            MLog.i(TAG, "purchase was successfully sent to server:"
                    + request.mProductId);
        } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
            MLog.i(TAG, "user canceled purchase:" + request.mProductId);
        } else {
            MLog.e(TAG, "purchase failed:" + request.mProductId);
        }
    }

    /**
     * Called by the {@link ResponseHandler} when the Billing Service responds
     * to a restore transactions request. Only logs the outcome.
     * 
     * @param request
     *            an object representing the restore transactions request from
     *            the user.
     * @param responseCode
     *            the response code of the request
     */
    @Override
    public void onRestoreTransactionsResponse(RestoreTransactions request,
            ResponseCode responseCode) {
        if (responseCode == ResponseCode.RESULT_OK) {
            MLog.w(TAG, "completed RestoreTransactions request");
        } else {
            MLog.w(TAG, "RestoreTransactions error: " + responseCode);
        }
    }

    @Override
    public abstract void onPurchaseStateChange(String signedData, String signature);

}
