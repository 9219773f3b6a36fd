/*
 * Handles three billing broadcast actions: purchase-state changes, in-app notifications and
 * response codes. Each supported one is rebuilt as an explicit intent for RalnevanBillingService
 * carrying only the extras that service reads, and an analytics report is sent just before the
 * service starts. Purchase-state reports are made per parsed purchase entry, using a user id
 * decoded from its developer payload. The other two actions report the notification id, or the
 * request id and code, and any other action is only logged.
 */
package com.ralnevan.global.android.bank.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.bank.BankCreditInventoryImpl;
import com.ralnevan.global.android.bank.DefaultBankAnalyticsFactory;
import com.ralnevan.global.android.logging.Logger;

import java.util.ArrayList;
import java.util.Set;

/**
 * Receives in-app billing broadcasts and passes each supported one to RalnevanBillingService as an
 * explicit service intent, reporting analytics along the way.
 */
@PublicAPI
public class BillingReceiver extends BroadcastReceiver {
    private static final String TAG = "BillingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.d(TAG, "onReceive started.");

        String action = intent.getAction();
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {

            Logger.d(TAG, "ACTION_PURCHASE_STATE_CHANGED.");
            // Either extra may be null; both are forwarded as they are.
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");

            Logger.d(TAG, "purchaseStateChanged: " + signedData);

            // The signed data and signature are copied unchanged, so RalnevanBillingService handles
            // the purchase state and this receiver does not.
            Intent purchaseStateIntent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
            purchaseStateIntent.setClass(context, RalnevanBillingService.class);
            purchaseStateIntent.putExtra("inapp_signed_data", signedData);
            purchaseStateIntent.putExtra("inapp_signature", signature);
            // Analytics runs here on the receiver's thread before the service is started.
            reportPurchaseStates(signedData);
            context.startService(purchaseStateIntent);
        } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {

            // Every extra is logged for debugging, and a null bundle skips the dump.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    Logger.d(TAG, "Extra[" + key + "] = " + bundle.get(key));
                }
            }

            String notifyId = intent.getStringExtra("notification_id");
            // A null or empty id stops here, so nothing is forwarded and nothing is reported.
            if (null == notifyId || notifyId.length() == 0) {
                Logger.w(TAG, "onReceive IN_APP_NOTIFY, but notification_id is blank.");
            } else {
                Logger.i(TAG, "notifyId: " + notifyId);
                Logger.d(TAG, "notify: " + notifyId);
                // The service receives this under its own GET_PURCHASE_INFORMATION action rather
                // than IN_APP_NOTIFY.
                Intent notificationIntent = new Intent("com.ralnevan.android.iab.GET_PURCHASE_INFORMATION");
                notificationIntent.setClass(context, RalnevanBillingService.class);
                notificationIntent.putExtra("notification_id", notifyId);
                // Each report builds a new manager through the shared factory, with true for
                // isLogedIn and false for initParams.
                DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager(true, false)
						.reportIapNotify(notifyId);
                context.startService(notificationIntent);
            }
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            Logger.d(TAG, "ACTION_RESPONSE_CODE.");

            // Missing extras default to request id -1 and the ordinal of RESULT_ERROR, so the
            // service always gets both values.
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCodeIndex = intent.getIntExtra("response_code",
                    Consts.ResponseCode.RESULT_ERROR.ordinal());

            Logger.d(TAG, "checkResponseCode: " + requestId);

            Intent checkRespCodeIntent = new Intent("com.android.vending.billing.RESPONSE_CODE");
            checkRespCodeIntent.setClass(context, RalnevanBillingService.class);
            checkRespCodeIntent.putExtra("request_id", requestId);
            checkRespCodeIntent.putExtra("response_code", responseCodeIndex);
            DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager(true, false)
                    .reportIapRespCode(requestId, responseCodeIndex);
            context.startService(checkRespCodeIntent);
        } else {
            Logger.w(TAG, "unexpected action: " + action);
        }
    }

    /**
     * Does nothing when signedData is null or empty or when the parser returns null. Otherwise,
     * for each entry, it decodes developerPayload and takes the first element of the result as the
     * user id. It then reports the order id, the purchase state as a string and the raw payload
     * under a manager created for that user.
     */
    private static void reportPurchaseStates(String signedData) {

        if (null == signedData || signedData.length() == 0)
            return;

        PurchaseDataParser parser = new PurchaseDataParser();
        ArrayList<PurchaseDataParser.PurchaseEntry> purchaseDataEntries = parser.parse(signedData);

        if (null == purchaseDataEntries)
            return;

        for (PurchaseDataParser.PurchaseEntry entry : purchaseDataEntries) {
            String adXmlData = BankCreditInventoryImpl.decodePayload(
                    entry.developerPayload).first;
            String userId = adXmlData;
            DefaultBankAnalyticsFactory
                    .getInstance()
                    .createAnalyticsManager(userId, false)
                    .reportIapPurchState(
                            entry.orderId,
                            entry.purchaseState.toString(),
                            entry.developerPayload);
        }

    }

}
