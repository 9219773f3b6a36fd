/*
 * Sends two credit calls to the "bank/credit" endpoints through a bank request with a retrying
 * session. createTransaction POSTs a JSON body holding a comment, a single sku/quantity item, the
 * receipt and the OS name, then reports the server's transaction id. closeTrasaction PUTs the
 * close state for a given transaction id. Both calls are asynchronous, and their outcome reaches
 * the caller through OnProcessTransactionComplete.
 */
package com.v1.ralnevan.android.us;

import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class USBankCredit {
    private static String TAG = USBankCredit.class.getSimpleName();

    /**
     * Callback for createTransaction: onSuccess receives the server's "transaction_id", onFailure
     * receives the whole response when "success" is false, and onError receives request-level
     * errors from the response handler.
     */
    public interface OnProcessTransactionComplete {
        void onSuccess(String transactionId);
        void onFailure(JSONObject response);
        void onError(Error error);
    }

    public static void createTransaction(String comment, final String sku, int quantity, String receipt, final OnProcessTransactionComplete onComplete) {
        MLog.v(TAG, "createTransaction");

        try {
            JSONObject postData = new JSONObject();
            postData.put("comment", comment);

            JSONObject item = new JSONObject();
            item.put("sku", sku);
            item.put("quantity", quantity);

            // The item is nested as an object, so the body looks like
            // {"comment":..,"item":{"sku":..,"quantity":..},"receipt":..,"os":"Android"}.
            postData.put("item", item);
            postData.put("receipt", receipt);
            postData.put("os", "Android");

            USSocialPFRequest.newBankRequest()
                    .setHttpMethod("POST")
                    .setApiMethod("bank/credit")
                    .setPostBody(postData.toString())
                    .sendWithRetrySession(new USSocialPFResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            MLog.v(TAG, "createTransaction onSuccess " + response.toString());

                            try {
                                // If "success" is missing, or it is true but "transaction_id" is
                                // missing, the catch below only logs and onComplete is not called.
                                boolean success = response.getBoolean("success");

                                if (success) {
                                    String txnId = response.getString("transaction_id");

                                    onComplete.onSuccess(txnId);
                                } else {
                                    onComplete.onFailure(response);
                                }
                            } catch (JSONException e) {
                                MLog.v(TAG, "createTransaction with exception");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            MLog.v(TAG, "createTransaction with error " + error.toString());

                            onComplete.onError(error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void closeTrasaction(String txnId, final OnProcessTransactionComplete onComplete) {
        // Example: txnId "abc" gives "bank/credit/abc?state=close&os=Android"; the id is
        // concatenated as is.
        String apiMethod = "bank/credit/" + txnId + "?state=close&os=Android";

        USSocialPFRequest.newBankRequest()
                .setHttpMethod("PUT")
                .setApiMethod(apiMethod)
                .sendWithRetrySession(new USSocialPFResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        MLog.v(TAG, "closeTransaction onSuccess ");

                        try {
                            response.getBoolean("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        onComplete.onError(error);
                    }
                });
    }
}
