/*
 * Drives the debit side of a purchase against the "bank/debit" endpoints. It looks up a
 * transaction, checks the item's price against the balance from Balance.get, and asks the player
 * to confirm. It then moves the transaction to "authorize" or "cancel" with PUT requests.
 * Transactions fetched by GET are kept in a static map keyed by id, so later reads and state
 * updates reuse the same Transaction object until its state becomes canceled or closed.
 * continueTransaction chains the steps: balance, then the cached or fetched transaction, then
 * either an insufficient-coin dialog that cancels, or a yes/no dialog whose answer authorizes or
 * cancels.
 */
package com.v1.ralnevan.android.us;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.ConfirmDialogController;
import com.v1.ralnevan.android.ConfirmDialogController.YesNoOnClickListener;
import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.bank.Debit.BillingItem;
import com.v1.ralnevan.android.bank.Debit.OnGetTransactionIdsComplete;
import com.v1.ralnevan.android.bank.Debit.OnProcessTransactionComplete;
import com.v1.ralnevan.android.bank.Debit.OnProcessTransactionWithDialogComplete;
import com.v1.ralnevan.android.bank.Debit.Transaction;
import com.v1.ralnevan.android.bank.ItemData;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.social.common.Service;
import com.v1.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USBankDebitImpl {
    private static String TAG = USBankDebitImpl.class.getSimpleName();
    /**
     * Sentinel passed as the new state to getTransactionWithCache; it means "read only, leave the
     * cached state as it is".
     */
    private static String TXN_SAME_STATE = "SAME_STATE";

    private static String LOC_TEXT_DIALOG_TITLE = "Are you sure you want to purchase this item?";
    /**
     * Format pattern where %1$s is the item name and %2$d the price, so String.format needs a
     * String and then an int, in that order.
     */
    private static String LOC_TEXT_CONFIRM_CONTINUE ="Would you like to purchase %1$s for %2$d MobaCoin?";

    /**
     * Shared by every method here. An entry is added after a successful GET in
     * getTransactionWithCache and removed only when a state update there sets canceled or closed.
     */
    private static Map<String, Transaction> sTransactionCache = new HashMap<String, Transaction>();

    public interface OnTransactionStateChanged {
        void onSuccess(String txnId, String txnState);
        void onError(Error error);
    }

    private static String getOSParam() {
        return "?os=Android";
    }

    private static void putToNextState(String transactionId, String nextState, final OnTransactionStateChanged onComplete) {
        // Example: id "t1" and state "authorize" give "bank/debit/t1?os=Android&state=authorize";
        // getOSParam supplies the '?', so the state is appended with '&'.
        String apiMethod = "bank/debit/" + transactionId + getOSParam() + "&state=" + nextState;
        HashMap<String, String> params = new HashMap<String, String>();

        USSocialPFRequest.newBankRequest()
                .setHttpMethod("PUT")
                .setApiMethod(apiMethod)
                .setParams(params)
                .sendWithRetrySession(new USSocialPFResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        MLog.v(TAG, "putToNextState onSuccess " + response.toString());
                        // optString does not throw on a missing key, so any successful response
                        // reaches onComplete.onSuccess.
                        String txnId = response.optString("transaction_id");
                        String txnState = response.optString("state");

                        onComplete.onSuccess(txnId, txnState);
                    }

                    @Override
                    public void onError(Error error) {
                        onComplete.onError(error);
                    }
                });
    }

    public static void createTransaction(ArrayList<BillingItem> items, String comment, OnProcessTransactionWithDialogComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(), "Comming soon!", 1000).show();
    }

    public static void continueTransaction(final String transactionId, final OnProcessTransactionWithDialogComplete onComplete) {

        // Runs after a successful authorize PUT. If the server-reported id is cached, its state is
        // overwritten with the server-reported state and that same object goes to the caller;
        // otherwise the transaction is fetched by GET.
        OnTransactionStateChanged authorizeTxnCallback = new OnTransactionStateChanged() {
            @Override
            public void onSuccess(String txnId, String txnState) {
                MLog.v(TAG, "authorizeTransaction Success:"+txnId+":"+txnState);
                getTransactionWithCache(txnId, txnState, new OnProcessTransactionComplete() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                        MLog.v(TAG, "getTransactionWithCache transaction"+transaction.getId()+":"+transaction.getState());
                        onComplete.onSuccess(transaction);
                    }

                    @Override
                    public void onError(Error error) {
                        MLog.e(TAG, "getTransactionWithCache Error:" + error.toJson().toString());
                        onComplete.onError(error);
                    }
                });
            }

            @Override
            public void onError(Error error) {
                MLog.e(TAG, "authorizeTransaction Error:" + error.toJson().toString());
                onComplete.onError(error);
            }
        };

        // Yes authorizes the transaction. No cancels it, and the caller gets onCancel whether the
        // cancel request succeeds or fails.
        YesNoOnClickListener onConfirmDialogComplete = new YesNoOnClickListener() {
            @Override
            public void onClickYes() {
                authorizeTransaction(transactionId, authorizeTxnCallback);
            }

            @Override
            public void onClickNo() {
                cancelTransaction(transactionId, new OnProcessTransactionComplete() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                        onComplete.onCancel();
                    }

                    @Override
                    public void onError(Error error) {
                        // The player declined all the same.
                        onComplete.onCancel();
                    }
                });
            }
        };

        // The balance is read before the transaction is shown, because the choice of dialog
        // depends on price versus balance.
        Balance.get(new Balance.OnGetBalanceComplete() {
            @Override
            public void onSuccess(final int balance, String currency, String currencyIconURL) {

                getTransactionWithCache(transactionId, TXN_SAME_STATE, new OnProcessTransactionComplete() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                        int price = 0;
                        String itemName = null;
                        try {
                            // Only the first billing item is read. Transactions built by the GET
                            // path in getTransactionWithCache hold exactly one. An SDKException
                            // from these accessors becomes a 500 error for the caller.
                            itemName = transaction.getItems().get(0).getItem().getName();
                            // The price is taken as its magnitude, so a stored value of -50 or 50
                            // both give 50.
                            price = Math.abs(transaction.getItems().get(0).getItem().getPrice());

                            // Example: price 120 with balance 100 shows the no-coin dialog; price
                            // 100 with balance 100 shows the confirm dialog, since an equal
                            // balance is enough.
                            if (price > balance) {
                                showNoMobaCoinDialog(transactionId, itemName, price, balance, onComplete);
                            } else {
                                // show dialog
                                String confirmText = String.format(LOC_TEXT_CONFIRM_CONTINUE, itemName, price);
                                // Example text: "Would you like to purchase Sword for 100
                                // MobaCoin?" followed by a new line and "Balance: 250 MobaCoin".
                                confirmText += "\nBalance: " + balance + " MobaCoin";
                                ConfirmDialogController.getInstance().showConfirmYesNoDialog(LOC_TEXT_DIALOG_TITLE, confirmText, "Yes", "No", onConfirmDialogComplete);
                            }
                        } catch (SDKException e) {
                            e.printStackTrace();
                            onComplete.onError(new Error(500, "invalid server response."));
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        MLog.e(TAG, "getTransactionWithCache Error:"+error.toJson().toString());
                        onComplete.onError(error);
                    }
                });
            }

            @Override
            public void onError(Error error) {
                onComplete.onError(error);
            }
        });
    }

    /**
     * Shows a dialog the player cannot dismiss by back press, with a button that opens the bank
     * UI. It also cancels the transaction and then reports onCancel to the caller, whether or not
     * the cancel request succeeds.
     */
    private static void showNoMobaCoinDialog(final String transactionId, String itemName, int price, int balance,
            final OnProcessTransactionWithDialogComplete onComplete) {
        String title = "You'll need some MobaCoin";
        String message = itemName + " for " + price + " MobaCoin\n";
        message += "Balance: " + balance + " MobaCoin\n\n";
        message += "MobaCoin is the currency for all your Ralnevan games.";
        new AlertDialog.Builder(ActivityStorage.getInstance().getCurrent()).setTitle(title)
                .setMessage(message).setCancelable(false)
                .setPositiveButton("Get MobaCoin", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Service.showBankUi(new Service.OnDialogComplete() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                    }
                }).setNegativeButton("Cancel", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();

        // The cancel is issued right after show() returns, without waiting for either button, so
        // the transaction is canceled whichever button is pressed.
        cancelTransaction(transactionId, new OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction transaction) {
                onComplete.onCancel();
            }

            @Override
            public void onError(Error error) {
                onComplete.onCancel();
            }
        });
    }

    private static void authorizeTransaction(String transactionId, OnTransactionStateChanged onComplete) {
        putToNextState(transactionId, "authorize", onComplete);
    }

    /**
     * Read-only lookup: returns the cached Transaction if one is present, otherwise fetches it
     * from the server.
     */
    public static void getTransaction(String transactionId, final OnProcessTransactionComplete onComplete) {
        getTransactionWithCache(transactionId, TXN_SAME_STATE, onComplete);
    }

    /**
     * On a cache hit, onComplete runs synchronously before this method returns. On a miss it runs
     * later from the response handler, and newTxnState is not applied to the freshly fetched
     * object.
     */
    private static void getTransactionWithCache(final String transactionId, final String newTxnState, final OnProcessTransactionComplete onComplete) {
        if (sTransactionCache.containsKey(transactionId)) {
            Transaction transaction = sTransactionCache.get(transactionId);

            if (newTxnState.equals(TXN_SAME_STATE)) {
                // if in cache, return immediately
                onComplete.onSuccess(transaction);
            } else {
                transaction.setState(newTxnState); // update transaction state
                // The comparison is case-insensitive, so "Closed" or "CANCELED" also evict the
                // entry; "cancel" does not, since it differs from "canceled".
                if (newTxnState.toLowerCase().equals("canceled") || newTxnState.toLowerCase().equals("closed")) {
                    sTransactionCache.remove(transactionId);
                }
                onComplete.onSuccess(transaction);
            }
        } else {
            // otherwise, get it from server
            String apiMethod = "bank/debit/" + transactionId + getOSParam();
            HashMap<String, String> params = new HashMap<String, String>();

            USSocialPFRequest.newBankRequest()
                    .setHttpMethod("GET")
                    .setApiMethod(apiMethod)
                    .setParams(params)
                    .sendWithRetrySession(new USSocialPFResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            MLog.v(TAG, "getTransaction onSuccess " + response.toString());

                            // Builds a Transaction holding exactly one BillingItem. The item's id
                            // comes from "sku", its price from the int "value" and its name from
                            // "display_name".
                            Transaction transaction = new Transaction();

                            try {
                                JSONObject jsonTxn = response.getJSONObject("transaction");
                                transaction.setId(jsonTxn.getString("id"));
                                transaction.setState(jsonTxn.getString("state"));

                                JSONObject jsonItem = jsonTxn.getJSONObject("item");
                                ItemData item = new ItemData();
                                item.setId(jsonItem.getString("sku"));
                                item.setPrice(jsonItem.getInt("value"));
                                item.setName(jsonItem.getString("display_name"));

                                BillingItem billingItem = new BillingItem();
                                billingItem.setItem(item);

                                ArrayList<BillingItem> billingItems = new ArrayList<BillingItem>();
                                billingItems.add(billingItem);
                                transaction.setItems(billingItems);

                                // onComplete runs before the put, so a lookup for the same id made
                                // from inside the callback misses the cache and issues another
                                // GET.
                                onComplete.onSuccess(transaction);

                                sTransactionCache.put(transactionId, transaction);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            MLog.v(TAG, "onError " + error.getCode());
                            onComplete.onError(error);
                        }
                    });
        }
    }

    public static void cancelTransaction(String transactionId, final OnProcessTransactionComplete onComplete) {
        putToNextState(transactionId, "cancel", new OnTransactionStateChanged() {
            @Override
            public void onSuccess(String txnId, String txnState) {
                MLog.v(TAG, "cancelTransaction onSuccess " + txnId + ":" + txnState);

                // The Transaction passed on carries only the id; its state and items are not set.
                // The cache is not touched here, so a cached entry for this id keeps its earlier
                // state.
                Transaction t = new Transaction();
                t.setId(txnId);
                onComplete.onSuccess(t);
            }

            @Override
            public void onError(Error error) {
                onComplete.onError(error);
            }
        });
    }

    public static void getPendingTransactions(final OnGetTransactionIdsComplete onComplete) {
        String apiMethod = "bank/debit" + getOSParam();

        USSocialPFRequest.newBankRequest()
                .setHttpMethod("GET")
                .setApiMethod(apiMethod)
                .sendWithRetrySession(new USSocialPFResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONArray transactions = response.optJSONArray("transactions");
                        ArrayList<String> transactionIds = new ArrayList<String>();

                        // a missing "transactions" array means there is nothing pending
                        for (int i = 0; transactions != null && i < transactions.length(); i++) {
                            // Each array element is read as a string, so numeric ids arrive in
                            // their text form.
                            String transactionId = transactions.optString(i);
                            transactionIds.add(transactionId);
                        }

                        onComplete.onSuccess(transactionIds);
                    }

                    @Override
                    public void onError(Error error) {
                        onComplete.onError(error);
                    }
                });
    }
}
