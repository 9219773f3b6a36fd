/*
 * Billing service subclass that adds logging and null-intent handling around BillingService.
 * onStart stops the service on a null intent instead of passing it on. Purchase state changes go
 * to ResponseHandler. sendOrderProcessedAck verifies signed data and confirms the notification ids
 * it finds.
 */
package com.v1.ralnevan.android.iab;

import android.content.Intent;

import com.v1.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RalnevanBillingService extends BillingService {
    /**
     * Used for debug logs.
     */
    private static final String TAG = "RalnevanBillingService";

    @Override
    protected void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
        BillingService.BillingRequest request = getSentRequest(requestId);
        super.checkResponseCode(requestId, responseCode);
        if (request != null) {
            if (responseCode != Consts.ResponseCode.RESULT_OK) {
                String debugStatus = "failed:" + responseCode.toString();
                if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        MLog.i(TAG, "Received start id " + startId + ": " + intent);
        // A null intent never reaches super.onStart; the service stops itself instead.
        if (intent == null) {
            // This should not occur, but this is just some extra caution
            MLog.w(TAG, "Stopping self service as null intent was received.");
            stopSelf();
        } else {
            super.onStart(intent, startId);
        }
    }
    
    /**
     * Hands the purchase state change over to the ResponseHandler.
     */
    @Override
    protected void purchaseStateChanged(int startId, String signedData, String signature) {
        MLog.i(TAG, "purchaseStateChanged called back with data: " + signedData);
        ResponseHandler.handlePurchaseStateChanged(signedData, signature);
    }

    /**
     * Acknowledges the purchase notifications contained in the signed data.
     *
     * @param signedData
     */
    public void sendOrderProcessedAck(String signedData) {
        MLog.d(TAG, "send IAB ACK");

        // A null result skips confirmation entirely, with only a verbose log.
        ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, null);
        if (purchases == null) {
            MLog.v(TAG, "purchase is null");
        } else {
            List<String> notifyIdsList = new LinkedList<String>();
            for (Security.VerifiedPurchase vp : purchases) {
                // Purchases without a notification id are dropped, so only ids present in the data
                // are confirmed. An empty array is still sent when none have one.
                if (vp.notificationId != null) {
                    notifyIdsList.add(vp.notificationId);
                }
            }
            // The list is copied into an array of exactly its size for confirmNotifications.
            confirmNotifications(1, notifyIdsList.toArray(new String[notifyIdsList.size()]));
        }
    }
}
