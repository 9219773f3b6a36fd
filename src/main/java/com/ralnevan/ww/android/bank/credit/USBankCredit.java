/*
 * Sends credit transactions to the bank service in two steps. createTransaction POSTs the purchase
 * and hands back a transaction id, and closeTrasaction PUTs that id with state=close. Each call
 * builds a fresh client from the visit id in analytics and points it at the bank URL derived from
 * the configured bank server and app key. Results arrive asynchronously in BankHttpResponseHandler
 * subclasses, which report through an OnProcessTransactionComplete callback.
 */
package com.ralnevan.ww.android.bank.credit;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.network.BankHttpResponseHandler;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.JsonEntity;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class USBankCredit {
    private static String TAG = "USBankCredit";

    public static void createTransaction(String comment, String sku, int quantity, String receipt, IBankAnalyticsManager
            analytics, final OnProcessTransactionComplete onComplete) {
        MLog.v(TAG, "createTransaction");
        try {
            // Request body shape is {comment, item: {sku, quantity}, receipt, os: "Android"}; for
            // example, sku "gems" and quantity 3 nest as item {"sku":"gems","quantity":3}.
            JSONObject data = new JSONObject();
            data.put("comment", comment);

            JSONObject item = new JSONObject();
            item.put("sku", sku);
            item.put("quantity", quantity);
            data.put("item", item);
            data.put("receipt", receipt);
            data.put("os", "Android");

            JsonEntity jsonEntity = new JsonEntity(data.toString());

            RalnevanHttpClient ralnevanHttpClient = Ralnevan.getInstance().newClientFactory(analytics.getStorVisitId())
                    .newClient(2);
            ralnevanHttpClient.setBaseURL(RalnevanRequestHelper.getBankUrl(Ralnevan.getInstance().getBankServer(), Ralnevan
                    .getInstance().getAppKey()));

            HttpRequest request = new HttpRequest();
            request.setMethod("POST");
            request.setPath("bank/credit");
            request.setBody(jsonEntity);

            ralnevanHttpClient.sendRequest(request, new BankHttpResponseHandler(ralnevanHttpClient, request) {
                @Override
                public void onSuccess(JSONObject data) {
                    MLog.v("RalnevanJsonHttpResponseHandler", "createTransaction onSuccess " + data.toString());
                    try {
                        // getBoolean throws when success is absent or not a boolean; the catch
                        // below then reports this as a failure, not an error.
                        boolean success = data.getBoolean("success");
                        if (success) {
                            // A success reply without transaction_id also throws here, so
                            // onComplete.onSuccess is reached only when both fields are present.
                            String transaction_id = data.getString("transaction_id");
                            onComplete.onSuccess(transaction_id);
                        } else {
                            onComplete.onFailure(data);
                        }
                    } catch (JSONException e) {
                        MLog.e("RalnevanJsonHttpResponseHandler", "createTransaction with exception", e);
                        onComplete.onFailure(data);
                    }
                }

                @Override
                public void onError(Error error, JSONObject errorData) {
                    MLog.v("RalnevanJsonHttpResponseHandler", "createTransaction with error " + error.toString());
                    // A new Error is built from the received code and description before it is
                    // passed on.
                    onComplete.onError(new Error(error.getCode(), error.getDescription()));
                }
            });
        } catch (JSONException e) {
            MLog.v(TAG, "createTransaction exception:" + e);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            MLog.v(TAG, "createTransaction exception:" + e);
            e.printStackTrace();
        } catch (InvalidCredentialsConfigurationException e) {
            MLog.v(TAG, "createTransaction exception:" + e);
            e.printStackTrace();
            // Bad credentials become an unchecked exception thrown to the caller, and the original
            // exception is not attached as its cause.
            throw new RuntimeException("Credentials are invalid");
        }
    }

    public static void closeTrasaction(String transaction_id, IBankAnalyticsManager analytics,
                                       final OnProcessTransactionComplete onComplete) {
        // The id is joined into the path, and both state and os go in the query string because
        // this request has no body.
        String apiName = "bank/credit/" + transaction_id + "?state=close&os=Android";

        RalnevanHttpClient ralnevanHttpClient;
        try {
            ralnevanHttpClient = Ralnevan.getInstance().newClientFactory(analytics.getStorVisitId()).newClient(2);
        } catch (InvalidCredentialsConfigurationException e) {
            MLog.v(TAG, "closeTrasaction exception:" + e);
            e.printStackTrace();
            // Only client creation is guarded here, since this method builds no JSON body.
            throw new RuntimeException("Credentials are invalid");
        }
        ralnevanHttpClient.setBaseURL(RalnevanRequestHelper.getBankUrl(Ralnevan.getInstance().getBankServer(), Ralnevan
                .getInstance().getAppKey()));

        HttpRequest request = new HttpRequest();
        request.setMethod("PUT");
        request.setPath(apiName);

        ralnevanHttpClient.sendRequest(request, new BankHttpResponseHandler(ralnevanHttpClient, request) {
            @Override
            public void onSuccess(JSONObject data) {
                MLog.v("RalnevanJsonHttpResponseHandler", "closeTransaction onSuccess ");
                // The success reply is logged and its success field read, but onComplete is not
                // called on this path; only onError reaches it.
                try {
                    data.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Error error, JSONObject errorData) {
                onComplete.onError(new Error(error.getCode(), error.getDescription()));
            }
        });
    }


    /**
     * Three outcomes of createTransaction: onSuccess with the new id, onFailure with the raw reply
     * when it reports no success or cannot be read, and onError for request errors.
     */
    public interface OnProcessTransactionComplete {
        void onSuccess(String transaction_id);

        void onFailure(JSONObject data);

        void onError(Error error);
    }
}
