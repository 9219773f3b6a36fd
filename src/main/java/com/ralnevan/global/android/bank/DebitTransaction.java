package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.DialogInstance;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.net.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.CredentialsUtil;
import com.ralnevan.ww.android.network.util.StringRequestBody;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for creating and managing Ralnevan Payment transactions.
 *
 */
public final class DebitTransaction {
    /**
     * Log tag for this class; the anonymous response handlers below log under
     * "RalnevanJsonHttpResponseHandler" instead.
     */
    private static final String _TAG = "DebitTransaction";

    /**
     * Set only when a cancel request fails. Once it is true, open, authorize, close and
     * ContinueTransactionTask report a dead-transaction error without contacting the server.
     * Cancel itself never checks it.
     */
    boolean dead = false;
    /**
     * Used only as a label in analytics reports. It stays null until CreateTransactionTask fills
     * it in, so reports made before that carry null.
     */
    String itemId;
    /**
     * Shown by the create and continue tasks while requests run. Every result path in those tasks
     * dismisses it through dismissDialog.
     */
    ProgressDialog progressDialog;
    /**
     * Each transaction object gets its own analytics manager, started in the constructor.
     */
    IBankAnalyticsManager analytics = DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager(false, false);
    /**
     * Built by the tasks through the dialog provider and may be null when the provider returns
     * none.
     */
    AlertDialog confirmDialog;

    /**
     * Creates a DebitTransaction object.
     *
     */
    public DebitTransaction() {
        // Started before any flow runs, because every open, authorize, close, cancel and create
        // path reports through it.
        analytics.start();
    }

    /**
     * Gets a transaction.
     *
     * @param transactionId
     *            The ID of the transaction to retrieve.
     * @param completion
     *            The completion to be notified of success and failure of the
     *            get transaction request. Transaction details are sent back on
     *            the programmer-provided callback if the process succeeds.
     *            Error is returned on the programmer-provided callback in case
     *            of failure.
     */
    public final void getTransaction(String transactionId, final Debit.OnProcessTransactionComplete completion) {
        Logger.info(_TAG, "getTransaction - start");

        // The transaction id goes into the path unchanged, so an id holding '/', '?' or '&'
        // changes the request path or query.
        String path = "bank/debit/@app/" + transactionId + "?fields=id,items,comment,state,published,updated";
        try {
            // Every request in this class builds a fresh client with the same factory argument and
            // the app's stored credentials. A credential setup failure surfaces as
            // InvalidCredentialsConfigurationException.
            NetworkClient httpClient = Ralnevan.__private.getNetworkClientFactory().createClient(2);
            httpClient.setCredentials(CredentialsUtil.createCredentials(Ralnevan.__private.getCredentialsStore(), Ralnevan.getInstance().getAppKey()));

            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            request.setPath(path);

            BankHttpResponseHandler handler = new BankHttpResponseHandler(httpClient, request) {
                @Override
                public void onSuccess(JSONObject response) {
                    Logger.info("RalnevanJsonHttpResponseHandler", "getTransaction - success");
                    Transaction transaction = new Transaction();
                    try {
                        // On a parse failure the caller gets INVALID_DATA and onSuccess is not
                        // called, so exactly one of the two callbacks fires per response.
                        transaction.setFromJson(response);
                    } catch (JSONException e) {
                        Logger.error("RalnevanJsonHttpResponseHandler", e.getMessage(), e);
                        completion.onError(new Error(ErrorMap.INVALID_DATA, e));
                        return;
                    }
                    completion.onSuccess(transaction);
                }

                @Override
                public void onError(Error error, JSONObject errorResponse) {
                    Logger.info("RalnevanJsonHttpResponseHandler", "getTransaction - error");
                    completion.onError(error);
                }
            };

            httpClient.send(request, handler);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.debug(_TAG, "getTransaction exception:" + e);
            e.printStackTrace();
            // Credential problems are reported through the same completion instead of being thrown
            // to the caller.
            completion.onError(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
        }
    }

    /**
     * Gets the list of pending transactions.
     *
     * @param completion
     *            The completion to be notified of success and failure of the
     *            get transaction request. Transaction IDs are sent back on the
     *            programmer-provided callback if the process succeeds. Error is
     *            returned on the programmer-provided callback in case of
     *            failure.
     */
    public static void getPendingTransactions(final Debit.OnGetTransactionIdsComplete completion) {
        // Static because it uses no instance state: it neither checks dead nor reports analytics.
        Logger.info(_TAG, "getPendingTransactions - start");

        try {
            NetworkClient httpClient = Ralnevan.__private.getNetworkClientFactory().createClient(2);
            httpClient.setCredentials(CredentialsUtil.createCredentials(Ralnevan.__private.getCredentialsStore(), Ralnevan.getInstance().getAppKey()));

            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            request.setPath("bank/debit?os=Android");

            BankHttpResponseHandler handler = new BankHttpResponseHandler(httpClient, request) {
                @Override
                public void onSuccess(JSONObject response) {
                    Logger.info("RalnevanJsonHttpResponseHandler", "getPendingTransactions - success");
                    JSONArray pendingTransactionsArray = response.optJSONArray("transactions");
                    ArrayList<String> pendingTransactions = new ArrayList<String>();
                    // Entries keep the order the server sent them in, and each one is read as a
                    // string.
                    for (int i = 0; pendingTransactionsArray != null && i < pendingTransactionsArray.length(); i++)
                        pendingTransactions.add(pendingTransactionsArray.optString(i));
                    completion.onSuccess(pendingTransactions);
                }

                @Override
                public void onError(Error error, JSONObject errorResponse) {
                    Logger.info("RalnevanJsonHttpResponseHandler", "getPendingTransactions - error");
                    completion.onError(error);
                }
            };

            httpClient.send(request, handler);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.debug(_TAG, "getPendingTransactions exception:" + e);
            e.printStackTrace();
            completion.onError(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
        }
    }

    /**
     * Moves a transaction into the "open" state.
     *
     * @param transactionId
     *            The ID of the transaction to open.
     * @param completion
     *            The completion to be notified of success and failure of the
     *            request to open the transaction. Transaction details are sent
     *            on the programmer-provided callback if the process succeeds.
     *            Error is returned on the programmer-provided callback in case
     *            of failure.
     */
    public final void openTransaction(final String transactionId, final Debit.OnProcessTransactionComplete completion) {
        Logger.info(_TAG, "openTransaction - start");

        try {
            if (!dead) {
                // Wraps the caller's completion so the analytics outcome is recorded before the
                // caller is told.
                Debit.TransactionResultCallback copyCompletion = new Debit.TransactionResultCallback() {
                    @Override
                    public void onError3(Error error) {
                        Logger.info(_TAG, "openTransaction - error");
                        analytics.reportOpenTransactionFail(transactionId, itemId, error.getMessage());
                        completion.onError(error);
                    }

                    @Override
                    public void onSuccess3(Transaction transaction) {
                        Logger.debug(_TAG, "openTransaction onSuccess " + transaction.toJsonObject());
                        analytics.reportOpenTransactionOk(transactionId, itemId);
                        completion.onSuccess(transaction);

                    }
                };

                this.transitionToState(transactionId, "open", copyCompletion);
            } else {
                analytics.reportOpenTransactionFail(transactionId, itemId, "Attempt to use dead transaction");
                completion.onError(new Error(ErrorMap.BANK_ERROR_DEAD_TRANSACTION));
            }
        } catch (RuntimeException e) {
            // Runtime exceptions thrown while starting the request become
            // BANK_ERROR_PROCESS_FAILURE instead of propagating to the caller.
            Logger.info(_TAG, "openTransaction - exception");
            analytics.reportOpenTransactionFail(transactionId, itemId, e.getMessage());
            completion.onError(new Error(ErrorMap.BANK_ERROR_PROCESS_FAILURE, e));
        }
    }

    /**
     * Moves a transaction into the "authorized" state.
     *
     * @param transactionId
     *            The ID of the transaction to authorize.
     * @param completion
     *            The completion to be notified of success and failure of the
     *            request to authorize the transaction. Transaction details are
     *            sent on the programmer-provided callback if the process
     *            succeeds. Error is returned on the programmer-provided
     *            callback in case of failure.
     */
    final void authorizeTransaction(final String transactionId, final Debit.OnProcessTransactionComplete completion) {
        try {
            Logger.info(_TAG, "authorizeTransaction - start");

            if (!dead) {
                // AuthorizeTransactionCallback records the authorize outcome, then forwards it to
                // the completion.
                this.transitionToState(transactionId, "authorized", new AuthorizeTransactionCallback(this, transactionId, completion));
            } else {
                analytics.reportAuthorizeTransactionFail(transactionId, itemId, "Attempt to use dead transaction");
                completion.onError(new Error(ErrorMap.BANK_ERROR_DEAD_TRANSACTION));
            }
        } catch (RuntimeException e) {
            Logger.info(_TAG, "authorizeTransaction - exception");
            e.printStackTrace();
            analytics.reportAuthorizeTransactionFail(transactionId, itemId, "Exception: " + e.getMessage());
            completion.onError(new Error(ErrorMap.BANK_ERROR_PROCESS_FAILURE, e));
        }
    }

    /**
     * Moves a transaction into the "closed" state.
     *
     * @param transactionId
     *            The ID of the transaction to close.
     * @param completion
     *            The completion to be notified of success and failure of the
     *            request to close the transaction. Transaction details are sent
     *            on the programmer-provided callback if the process succeeds.
     *            Error is returned on the programmer-provided callback in case
     *            of failure.
     */
    public final void closeTransaction(final String transactionId, final Debit.OnProcessTransactionComplete completion) {
        Logger.info(_TAG, "closeTransaction - start");

        try {
            if (!dead) {
                Debit.TransactionResultCallback copyCompletion = new Debit.TransactionResultCallback() {
                    @Override
                    public void onError3(Error error) {
                        Logger.info(_TAG, "closeTransaction - error");
                        analytics.reportCloseTransactionFail(transactionId, itemId, error.getMessage());
                        completion.onError(error);
                    }

                    @Override
                    public void onSuccess3(Transaction transaction) {
                        Logger.debug(_TAG, "closeTransaction onSuccess " + transaction.toJsonObject());
                        analytics.reportCloseTransactionOk(transactionId, itemId);
                        // A closed transaction changes the balance, so the cached balance is
                        // invalidated before the caller hears of success.
                        Balance.invalidate();
                        completion.onSuccess(transaction);
                    }
                };

                this.transitionToState(transactionId, "closed", copyCompletion);
            } else {
                analytics.reportCloseTransactionFail(transactionId, itemId, "Attempt to use dead transaction");
                completion.onError(new Error(ErrorMap.BANK_ERROR_DEAD_TRANSACTION));
            }
        } catch (RuntimeException e) {
            Logger.info(_TAG, "closeTransaction - exception");
            analytics.reportCloseTransactionFail(transactionId, itemId, e.getMessage());
            completion.onError(new Error(ErrorMap.BANK_ERROR_PROCESS_FAILURE, e));
        }
    }

    /**
     * Moves a transaction into the "cancel" state.
     *
     * @param transactionId
     *            The ID of the transaction to cancel.
     * @param completion
     *            The completion to be notified of success and failure of the
     *            request to cancel the transaction. Transaction details are
     *            sent on the programmer-provided callback if the process
     *            succeeds. Error is returned on the programmer-provided
     *            callback in case of failure.
     */
    public final void cancelTransaction(final String transactionId, final Debit.OnProcessTransactionComplete completion) {
        // Cancel has no dead check, so a cancel can be attempted even after an earlier cancel
        // failed.
        Debit.TransactionResultCallback copyCompletion = new Debit.TransactionResultCallback() {
            @Override
            public void onSuccess3(Transaction result) {
                analytics.reportCancelTransactionOk(transactionId, itemId);
                Logger.debug(_TAG, "cancelTransaction onSuccess " + result.toJsonObject());
                completion.onSuccess(result);
            }

            @Override
            public void onError3(Error error) {
                // A failed cancel marks this object dead. Later open, authorize, close and
                // continue attempts on it then fail immediately.
                dead = true;
                Logger.error(_TAG, "create - cancel error", error);
                analytics.reportCancelTransactionFail(transactionId, itemId, error.getMessage());
                completion.onError(error);
            }
        };

        try {
            this.transitionToState(transactionId, "cancel", copyCompletion);
        } catch (RuntimeException e) {
            Logger.info(_TAG, "create - cancel exception");
            analytics.reportCancelTransactionFail(transactionId, itemId, e.getMessage());
            completion.onError(new Error(ErrorMap.BANK_ERROR_PROCESS_FAILURE, e));
        }
    }

    /** Continues the transaction: balance, the transaction, confirmation, then authorize or cancel. */
    void startDebit(String transactionId, Activity activity) {
        activity.runOnUiThread(new ContinueTransactionTask(this, transactionId, activity));
    }

    /** Buys the item: the item, balance, a new transaction, confirmation, then authorize or cancel. */
    void startDebit(Activity activity, BillingItem billingItem, String comment) {
        activity.runOnUiThread(new CreateTransactionTask(this, activity, billingItem, comment));
    }

    // cancels the transaction and only logs the outcome
    void cancelTransactionSilently(String transactionId) {
        // Goes through Debit.cancelTransaction. CancelLoggingCallback only logs the outcome, so
        // the caller of this method is never told whether the cancel worked.
        Debit.cancelTransaction(transactionId, new CancelLoggingCallback(this));
    }

    //create a debit transaction with the provided BillingItems and comment
    void createTransaction(ArrayList<BillingItem> billingItems, String comment, final Debit.TransactionIdCallback completion) {
        // Credential and encoding failures are thrown as RuntimeException, not passed to
        // completion. CreateTransactionTask catches them and sends an error result.
        Logger.info(_TAG, "create - start");

        NetworkClient httpClient;
        try {
            httpClient = Ralnevan.__private.getNetworkClientFactory().createClient(2);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.debug(_TAG, "create exception:" + e);
            e.printStackTrace();
            // No transaction exists yet, so analytics gets an empty transaction id.
            analytics.reportCreateTransactionFail("", itemId, "Invalid credentials" + e.getMessage());
            throw new RuntimeException("Credentials are invalid");
        }
        httpClient.setCredentials(CredentialsUtil.createCredentials(Ralnevan.__private.getCredentialsStore(), Ralnevan.getInstance().getAppKey()));

        //generate the web request
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.setPath("bank/debit/@app");

        JSONArray itemsArray = new JSONArray();
        // Each BillingItem becomes {"item":{"sku":id},"quantity":n}. For example, quantity 2 of
        // sku "a" gives {"item":{"sku":"a"},"quantity":2}.
        for (int i = 0; i < billingItems.size(); i++) {
            JSONObject newItem = new JSONObject();
            JSONObject newItemItem = new JSONObject();
            try {
                newItemItem.put("sku", billingItems.get(i).getItem().getId());
                newItem.put("item", newItemItem);
                newItem.put("quantity", billingItems.get(i).getQuantity());
            } catch (JSONException e) {
                // A put failure is only logged, and the partly filled item is still appended.
                Logger.warn(_TAG, e.getMessage());
            }
            itemsArray.put(newItem);
        }

        JSONObject postBody = new JSONObject();
        try {
            postBody.put("items", itemsArray);
            postBody.put("comment", comment);
            postBody.put("os", "Android");
        } catch (JSONException e) {
            Logger.warn(_TAG, e.getMessage());
        }

        Logger.info(_TAG, "create debit txn postBody = " + postBody.toString());

        StringRequestBody rbe;
        try {
            rbe = new StringRequestBody(postBody.toString());
        } catch (UnsupportedEncodingException e) {
            analytics.reportCreateTransactionFail("", itemId, "unsupported encoding" + e.getMessage());
            throw new RuntimeException("Unsupported encoding in Debit");
        }

        request.setBody(rbe);

        // CreateTransactionResponseHandler registers this object under the new id and passes that
        // id to completion.
        Logger.info(_TAG, "create - send request");

        //send request
        httpClient.send(request, new CreateTransactionResponseHandler(this, httpClient, request, completion));
    }

    // moves the transaction to the given state
    final void transitionToState(String transactionId, String nextState, final Debit.TransactionResultCallback completion) {
        // A PUT with the target state in the query. For example, id "42" with "open" gives
        // "bank/debit/@app/42?state=open".
        String path = "bank/debit/@app/" + transactionId + "?state=" + nextState;
        try {
            NetworkClient httpClient = Ralnevan.__private.getNetworkClientFactory().createClient(2);
            httpClient.setCredentials(CredentialsUtil.createCredentials(Ralnevan.__private.getCredentialsStore(), Ralnevan.getInstance().getAppKey()));

            HttpRequest request = new HttpRequest();
            request.setMethod("PUT");
            request.setPath(path);

            BankHttpResponseHandler handler = new BankHttpResponseHandler(httpClient, request) {
                @Override
                public void onSuccess(JSONObject response) {
                    // The response can be null here; the log then shows "<no response>".
                    Logger.debug("RalnevanJsonHttpResponseHandler", "putToNextState onSuccess " + ((response == null)
                        ? "<no response>"
                        : response.toString()));
                    Transaction result = new Transaction();
                    try {
                        result.setFromJson(response);
                        completion.onSuccess3(result);
                    } catch (JSONException e) {
                        Logger.error("RalnevanJsonHttpResponseHandler", "Parse error", e);
                        completion.onError3(new Error(ErrorMap.INVALID_DATA, e));
                    }
                }

                @Override
                public void onError(Error error, JSONObject errorResponse) {
                    Logger.debug("RalnevanJsonHttpResponseHandler", "putToNextState error " + ((errorResponse == null)
                        ? "<no response>"
                        : errorResponse.toString()));
                    // Server errors and credential failures both arrive through onError3, so the
                    // wrapping callbacks need only that one failure path.
                    completion.onError3(error);
                }
            };

            httpClient.send(request, handler);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.debug(_TAG, "putToNextState exception:" + e);
            e.printStackTrace();
            completion.onError3(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
        }
    }

    // show a dialog that allows users to buy mobacoins; returns false if the activity is finishing.
    boolean showNoMobaCoinDialog(final Activity activity, final String itemName, int totalTransactionCost, final int quantity, final int balance, final ProgressDialog progressDialog) {
        // Returns false without showing anything when the activity is finishing. The caller must
        // then dismiss the progress dialog and send the result itself.
        Logger.debug(_TAG, "showNoMobaCoinDialog - start");
        // save the proper strings in the title and body.
        String title = activity.getString(Ralnevan.__private.getStringResourceId("need_more_coins"));

        String message = activity.getString(Ralnevan.__private.getStringResourceId("purchase_item_message"));
        String moreThanOneString = "";
        // A quantity of 1 leaves the placeholder empty, so the message reads "item" rather than "1
        // item". Quantity 3 inserts "3 ".
        if (quantity > 1) {
            moreThanOneString = quantity + " ";
        }
        message = message.replace("__quantity__", moreThanOneString);
        message = message.replace("__item__", itemName);
        message = message.replace("__price__", String.valueOf(totalTransactionCost));
        message = message.replace("__balance__", String.valueOf(balance));
        message = message + "\n" + activity.getString(Ralnevan.__private.getStringResourceId("currency_for_all_ralnevan_games"));
        // The show is reported before the finishing check, so it is counted even when no dialog
        // appears.
        analytics.reportBankNeedMobaDlgShow();

        // check if the activity is still valid.
        if (activity.isFinishing()) {
            // A dialog cannot be shown for a finishing activity, so the method stops here, before
            // any listeners are built.
            Logger.info(_TAG, "showNoMobaCoinDialog - activity finishing");
            return false;
        }

        // the user wishes to proceed to adding mobacoins.
        DialogInterface.OnClickListener onOkCompletion = new BuyCoinsClickListener(this, activity, progressDialog);

        // dont buy mobacoins.
        DialogInterface.OnClickListener onCancelCompletion = new CancelBuyCoinsClickListener(this, progressDialog, activity);

        String buy = activity.getString(Ralnevan.__private.getStringResourceId("get_coins"));
        String cancel = activity.getString(Ralnevan.__private.getStringResourceId("cancel"));
        // Both buttons end the flow with a cancel result. Buying coins does not resume this
        // purchase.
        DialogInstance.getProvider().showAlertDialog(activity, title, message, buy, cancel, onOkCompletion, onCancelCompletion);

        return true;
    }

    /**
     * Either dialog may be null or already hidden; dismissDialog handles both.
     */
    final void dismissDialogs() {
        dismissDialog(confirmDialog);
        dismissDialog(progressDialog);
    }

    static void dismissDialog(Dialog dialog) {
        // The null and isShowing checks let every result path call this without tracking whether
        // the dialog was already closed.
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
    }

    protected static void sendCancelResult(Activity activity) {
        // Results go out as a local broadcast under "transactionActivityComplete", with the Result
        // enum's ordinal as the code. Reordering Result changes what receivers read.
        Intent result = new Intent("transactionActivityComplete");
        result.putExtra("result", DebitTransactionActivity.Result.CANCEL.ordinal());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(result);
        // Only DebitTransactionActivity is finished; any other host activity stays open.
        if (activity instanceof DebitTransactionActivity)
            activity.finish();
    }

    protected static void sendSuccessResult(Activity activity, Transaction transaction) {
        Intent result = new Intent("transactionActivityComplete");
        result.putExtra("result", DebitTransactionActivity.Result.OK.ordinal());
        // The transaction travels as a JSON string, not as an object.
        result.putExtra("transaction", transaction.toJsonObject().toString());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(result);
        if (activity instanceof DebitTransactionActivity)
            activity.finish();
    }

    protected static void sendErrorResult(Activity activity, Error error) {
        Intent result = new Intent("transactionActivityComplete");
        result.putExtra("result", DebitTransactionActivity.Result.ERROR.ordinal());
        // The cast needs Error to be Parcelable; otherwise it throws ClassCastException.
        result.putExtra("error", (Parcelable)error);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(result);
        if (activity instanceof DebitTransactionActivity)
            activity.finish();
    }
}
