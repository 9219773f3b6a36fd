/*
 * Keeps the player's coin balance, currency name and currency icon URL in static fields guarded by
 * the class lock, and asks the bank for them over HTTP when none is kept. The plain getBalance
 * answers from the kept values while the known flag is set, and otherwise goes through
 * requestBalance. The analytics form of getBalance always asks the bank. refresh clears the flag,
 * fetches the balance and then sends a local broadcast. requestBalance builds a client and
 * credentials, sends the GET, and stores all the values together before it calls back. A
 * credentials setup failure, an unreadable answer or a bank error each end in the callback's
 * onError.
 */
package com.ralnevan.global.android.bank;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.net.BankHttpResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.CredentialsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's coin balance, from the bank ("bank/balance"). The last balance read is kept until a
 * transaction changes it ({@link #invalidate}); {@link #refresh} reads it anew and tells the
 * balance buttons ("BalanceMightBeUpdated").
 */
public final class Balance {

    private static final String TAG = "Balance";

    public interface OnGetBalanceComplete {
        void onSuccess(int balance, String currencyName, String currencyIconUrl);

        void onError(Error error);
    }

    public interface BalanceCallback {
        void onSuccess(int balance, String currencyName, String currencyIconUrl);

        void onError(Error error);
    }

    /**
     * The other three fields mean something only while this is true, and it becomes true only
     * after a successful bank answer has been stored; all reads and writes go under the
     * Balance.class lock.
     */
    private static boolean known;
    private static int balance;
    private static String currencyName;
    private static String currencyIconUrl;

    private Balance() {
    }

    /** The kept balance, or the bank's when none is kept. */
    public static void getBalance(OnGetBalanceComplete callback) {
        // The callback for a kept balance runs while the class lock is held. The lock is let go
        // before requestBalance, so the request does not hold it, and two callers that both find
        // nothing kept each send their own request.
        synchronized (Balance.class) {
            if (known) {
                callback.onSuccess(balance, currencyName, currencyIconUrl);
                return;
            }
        }
        requestBalance(null, callback);
    }

    /** The balance under the name that the balance button uses. */
    public static void get(OnGetBalanceComplete callback) {
        getBalance(callback);
    }

    /** The bank's balance, for the bank screen's visit. */
    public static void getBalance(IBankAnalyticsManager analytics, final BalanceCallback callback) {
        // Only adapts one callback type to the other: the kept balance is ignored here, but a
        // successful answer is still stored by requestBalance.
        requestBalance(analytics, new OnGetBalanceComplete() {
            @Override
            public void onSuccess(int balance, String currencyName, String currencyIconUrl) {
                callback.onSuccess(balance, currencyName, currencyIconUrl);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        });
    }

    /** Forgets the kept balance, so that the next read asks the bank. */
    public static synchronized void invalidate() {
        known = false;
    }

    /** Reads the balance anew and tells the balance buttons. */
    public static void refresh(IBankAnalyticsManager analytics) {
        // The flag is cleared first, so reads made while this request is in flight ask the bank
        // instead of returning the old value.
        invalidate();
        requestBalance(analytics, new OnGetBalanceComplete() {
            @Override
            public void onSuccess(int balance, String currencyName, String currencyIconUrl) {
                Intent intent = new Intent("BalanceMightBeUpdated");
                // Only the amount goes into the broadcast; listeners that need the currency must
                // read it through getBalance.
                intent.putExtra("balance", balance);
                LocalBroadcastManager.getInstance(Ralnevan.__private.getContext()).sendBroadcast(intent);
            }

            @Override
            public void onError(Error error) {
                // A failure only logs. No broadcast is sent and the flag stays cleared, so the
                // next read asks the bank again.
                Logger.error(TAG, "Balance refresh failed: " + error);
            }
        });
    }

    /** Asks the bank for the balance (through the visit's clients when an analytics visit is given). */
    public static void requestBalance(IBankAnalyticsManager analytics, final OnGetBalanceComplete callback) {
        final NetworkClient client;
        try {
            // Without an analytics visit, the provider is asked with a null visit id.
            client = Ralnevan.__private.getNetworkProvider(analytics == null ? null : analytics.getStorVisitId())
                    .createClient(2);
        } catch (InvalidCredentialsConfigurationException e) {
            // This error reaches the callback on the caller's thread, before any request is sent.
            callback.onError(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
            return;
        }
        client.setCredentials(CredentialsUtil.createCredentials(Ralnevan.__private.getCredentialsStore(),
                Ralnevan.getInstance().getAppKey()));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath("bank/balance?os=Android");
        client.send(request, new BankHttpResponseHandler(client, request) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getInt throws when "balance" is missing or not a number, which becomes
                    // SERVER_UNEXPECTED_RESPONSE. optString gives "" for a missing currency field,
                    // so those never fail.
                    int amount = response.getInt("balance");
                    String name = response.optString("currency");
                    String icon = response.optString("currency_icon");
                    // All four fields are set under one lock, so getBalance never sees a new
                    // amount with the old currency.
                    synchronized (Balance.class) {
                        balance = amount;
                        currencyName = name;
                        currencyIconUrl = icon;
                        known = true;
                    }
                    callback.onSuccess(amount, name, icon);
                } catch (JSONException e) {
                    callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
                }
            }

            @Override
            public void onError(Error error, JSONObject response) {
                callback.onError(error);
            }
        });
    }
}
