package com.v1.ralnevan.android.iab;

import com.v1.ralnevan.android.utils.MLog;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchases in the market's signed data, and the nonces that this process's requests for them
 * carry. The signature is not checked here; the receipt server checks it.
 */
public final class Security {
    private static final String TAG = "Security";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Security() {
    }

    /** A purchase: the notification, product and order, and the "key" of its developer payload. */
    public static class VerifiedPurchase {
        public String notificationId;
        public String productId;
        public String orderId;
        public String key;
        public int purchaseState;

        @Override
        public String toString() {
            return "VerifiedPurchase{notificationId=" + notificationId + ", productId=" + productId + ", orderId="
                    + orderId + ", key=" + key + ", purchaseState=" + purchaseState + "}";
        }
    }

    public static long generateNonce() {
        return RANDOM.nextLong();
    }

    /** The purchases in the signed data; the signature is left to the receipt server. */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        return decodePurchase(signedData);
    }

    /** The purchases in the signed data, or null when it cannot be read. */
    public static ArrayList<VerifiedPurchase> decodePurchase(String signedData) {
        if (signedData == null) {
            return null;
        }
        try {
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                VerifiedPurchase purchase = new VerifiedPurchase();
                purchase.notificationId = order.optString("notificationId", null);
                purchase.productId = order.getString("productId");
                purchase.orderId = order.optString("orderId", "");
                purchase.purchaseState = order.getInt("purchaseState");
                String payload = order.optString("developerPayload", null);
                if (payload != null) {
                    try {
                        purchase.key = new JSONObject(payload).optString("key", null);
                    } catch (JSONException e) {
                        purchase.key = null;
                    }
                }
                purchases.add(purchase);
            }
            return purchases;
        } catch (JSONException e) {
            MLog.e(TAG, "Signed data unreadable", e);
            return null;
        }
    }
}
