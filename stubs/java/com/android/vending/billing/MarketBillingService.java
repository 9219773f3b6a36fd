/*
 * Stand-in for Google's market billing service (in-app billing version 2), the market app's side
 * that cannot be had here. It answers requests as the market does and sends its broadcasts to the
 * app, but it takes no payment: every purchase ends unpaid (the user did not buy). A test may
 * subclass it to pay. It keeps the notifications that the app confirmed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private static long nextRequestId = 1;
    private static int nextOrder = 1;
    /** Paid orders that the app has not confirmed yet, by notification id. */
    private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    /** The notifications that the app confirmed, oldest first. */
    public static final List<String> confirmed = new ArrayList<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Whether the user pays for the product; the market's user never does here. */
    protected boolean pays(String productId) {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IMarketBillingService.Stub() {
            @Override
            public Bundle sendBillingRequest(Bundle request) {
                return answer(request);
            }
        };
    }

    private synchronized Bundle answer(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        Bundle response = new Bundle();
        long requestId = nextRequestId++;
        response.putLong("REQUEST_ID", requestId);
        response.putInt("RESPONSE_CODE", RESULT_OK);
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            response.remove("REQUEST_ID");
        } else if ("REQUEST_PURCHASE".equals(method)) {
            String productId = request.getString("ITEM_ID");
            // The purchase intent only names a BUY_PAGE action in the app's own package. Unlike
            // the market, which leads the user to its checkout screen, this shows no buy screen,
            // and whether the purchase is paid rests on pays alone.
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(this, 0,
                    new Intent("com.android.vending.billing.BUY_PAGE").setPackage(getPackageName()),
                    PendingIntent.FLAG_IMMUTABLE));
            if (pays(productId)) {
                String notificationId = "notification-" + nextOrder;
                orders.put(notificationId, order(notificationId, packageName, productId,
                        request.getString("DEVELOPER_PAYLOAD")));
                later(responseCode(packageName, requestId, RESULT_OK),
                        new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName)
                                .putExtra("notification_id", notificationId));
            } else {
                later(responseCode(packageName, requestId, RESULT_USER_CANCELED));
            }
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            JSONArray found = new JSONArray();
            for (String id : request.getStringArray("NOTIFY_IDS")) {
                if (orders.containsKey(id)) {
                    found.put(orders.get(id));
                }
            }
            String signedData;
            try {
                signedData = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", found).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The signature is empty, whereas the market signs inapp_signed_data with the key that
            // belongs to the app.
            later(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
                    .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""),
                    responseCode(packageName, requestId, RESULT_OK));
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            for (String id : request.getStringArray("NOTIFY_IDS")) {
                orders.remove(id);
                confirmed.add(id);
            }
            later(responseCode(packageName, requestId, RESULT_OK));
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            // Restoring only answers with a response code here; the market also sends the earlier
            // purchases in a PURCHASE_STATE_CHANGED broadcast.
            later(responseCode(packageName, requestId, RESULT_OK));
        } else {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
        }
        return response;
    }

    private JSONObject order(String notificationId, String packageName, String productId, String payload) {
        try {
            return new JSONObject().put("notificationId", notificationId).put("orderId", "order-" + nextOrder++)
                    .put("packageName", packageName).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent responseCode(String packageName, long requestId, int code) {
        return new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
                .putExtra("request_id", requestId).putExtra("response_code", code);
    }

    /** Sends the broadcasts after the request has returned, as the market does. */
    private void later(final Intent... broadcasts) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Intent broadcast : broadcasts) {
                    sendBroadcast(broadcast);
                }
            }
        });
    }
}
