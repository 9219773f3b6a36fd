/*
 * Fetches the user's bank balance with a GET request to the bank balance API and turns the JSON
 * reply into a callback. A reply with success false becomes an error built from its error code and
 * message, and a reply that cannot be parsed becomes error 500.
 */
package com.v1.ralnevan.android.us;

import com.v1.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Balance {
    /**
     * For each get, one of these two methods is called once the request completes.
     */
    public interface OnGetBalanceComplete {
        void onSuccess(int moba, String currency, String iconURL);

        void onError(com.v1.ralnevan.android.Error error);
    }

    private static String TAG = "Balance";
    public static final String CURRENCY_NAME = "Mobacoin";

    /**
     * Fetches the current bank balance. onSuccess fires only when the response has success true
     * and balance, currency and currency_icon all parse; otherwise onError does.
     */
    public static void get(final OnGetBalanceComplete onComplete) {
        USSocialPFRequest.newBankRequest().setHttpMethod("GET").setApiMethod("bank/balance?os=Android")
                .send(new USSocialPFResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        MLog.v(TAG, "createTransaction onSuccess ");
                        try {
                            boolean isSucc = response.getBoolean("success");
                            if (isSucc) {
                                // The balance is read as a double and truncated, so 12.9 becomes
                                // 12; values beyond int range saturate at the int limits under
                                // Java's narrowing rules.
                                int balance = (int) response.getDouble("balance");
                                String currency = response.getString("currency");
                                String currencyIconURL = response.getString("currency_icon");
                                onComplete.onSuccess(balance, currency, currencyIconURL);
                            } else {
                                // optInt and optString give 0 and "" when the server leaves out
                                // error or error_msg.
                                onComplete.onError(new com.v1.ralnevan.android.Error(response.optInt("error"), response.optString("error_msg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Also reached when success, balance, currency or currency_icon is
                            // missing, since the get calls throw JSONException for absent keys.
                            onComplete.onError(new com.v1.ralnevan.android.Error(500, "unable to parse response."));
                        }
                    }

                    @Override
                    public void onError(com.v1.ralnevan.android.Error error) {
                        onComplete.onError(error);
                    }
                });
    }

}
