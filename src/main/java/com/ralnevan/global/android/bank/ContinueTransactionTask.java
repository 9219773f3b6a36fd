/*
 * Resumes an existing debit transaction by id on the UI thread, as posted by
 * DebitTransaction.startDebit(String, Activity). The work is a chain of asynchronous callbacks:
 * fetch the balance, then fetch the transaction, then compare the first item's total cost with the
 * balance. If funds are short, it cancels the transaction silently and shows the
 * insufficient-funds alert. Otherwise it shows a purchase confirmation whose buttons authorize or
 * cancel. The steps share the DebitTransaction's progressDialog, confirmDialog, itemId and
 * analytics. The paths end by dismissing the progress dialog and broadcasting a success, cancel or
 * error result.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralnevan.global.android.DialogInstance;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.log.Logger;

final class ContinueTransactionTask implements java.lang.Runnable
{

    /**
     * The DebitTransaction whose dead flag, itemId, analytics and dialogs this task reads and
     * writes, and whose network methods it calls.
     */
    final private DebitTransaction debitTransaction;
    final private String transactionId;
    final private Activity activity;

    ContinueTransactionTask(DebitTransaction debitTransaction, String transactionId, Activity activity)
    {
        super();
        this.debitTransaction = debitTransaction;
        this.transactionId = transactionId;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Logger.info("DebitTransaction", "continueTransaction - start");

        // dead is set when a cancel request through DebitTransaction.cancelTransaction fails.
        // Reuse is refused with an error result before any dialog is created or any request is
        // sent.
        if(debitTransaction.dead)
        {
            debitTransaction.analytics.reportContinueTransactionFail(transactionId, debitTransaction.itemId, "Attempt to use dead transaction");
            DebitTransaction.sendErrorResult(activity, new Error(ErrorMap.BANK_ERROR_DEAD_TRANSACTION));
            return;
        }
        // Stored on the DebitTransaction, not in a local, so every nested callback and
        // DebitTransaction.dismissDialogs act on the same progress dialog.
        debitTransaction.progressDialog = DialogInstance.getProvider().createProgressDialog(activity);
        TransactionLock.setTag(transactionId);

        Logger.info("DebitTransaction", "continueTransaction - get balance");

        // balance arrives here as a final parameter, so the nested transaction callback below can
        // compare it with the cost.
        Balance.OnGetBalanceComplete onComplete = new Balance.OnGetBalanceComplete(){
            @Override
            public void onSuccess(final int balance, String currencyName, String currencyCode)
            {
                Logger.info("DebitTransaction", "continueTransaction - balance success");

                Debit.OnProcessTransactionComplete transactionComplete = new Debit.OnProcessTransactionComplete(){
                    @Override
                    public void onError(Error error)
                    {
                        Logger.info("DebitTransaction", "continueTransaction - transaction error");

                        // Dismiss before sendErrorResult, since that may finish the activity that
                        // owns the dialog.
                        DebitTransaction.dismissDialog(debitTransaction.progressDialog);

                        DebitTransaction.sendErrorResult(activity, error);

                    }

                    @Override
                    public void onSuccess(final Transaction transaction)
                    {
                        try {
                            Logger.info("DebitTransaction", "continueTransaction - transaction success");


                            // Only the first item of the transaction is priced. An empty item list
                            // throws IndexOutOfBoundsException here, which the catch below turns
                            // into a SERVER_UNEXPECTED_RESPONSE error result.
                            BillingItem billingItem = transaction.getItems().get(0);
                            ItemData itemDatum = billingItem.getItem();
                            String name = itemDatum.getName();
                            final String id = itemDatum.getId();
                            // The price is taken as its absolute value, so a price of -50 or 50
                            // gives a cost of 50. With a quantity of 3, totalCost is 150.
                            final int cost = Math.abs(itemDatum.getPrice());
                            final int totalCost = cost * billingItem.getQuantity();
                            // Only a strictly greater total means no funds. A total of 150 against
                            // a balance of 150 goes on to confirmation, which matches
                            // CreateTransactionTask's balance >= total test.
                            if(totalCost > balance)
                            {
                                Logger.info("DebitTransaction", "continueTransaction - no funds");

                                debitTransaction.analytics.reportContinueTransactionFail(transactionId, debitTransaction.itemId, "Insufficient funds");

                                Logger.debug("DebitTransaction", "continueTransaction - cancel");
                                // The server transaction is cancelled before the alert is shown,
                                // and the outcome is only logged. Buying coins from the alert does
                                // not resume this transaction.
                                debitTransaction.cancelTransactionSilently(transactionId);
                                // The dialog shows the quantity and its total, as the confirm
                                // dialog does.
                                boolean ok = debitTransaction.showNoMobaCoinDialog(activity, name, totalCost, billingItem.getQuantity(), balance, debitTransaction.progressDialog);
                                // false means the activity was finishing and no alert was shown.
                                // No listener will then end the flow, so the cancel result is sent
                                // here.
                                if(!ok)
                                {
                                    DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                    DebitTransaction.sendCancelResult(activity);
                                }
                            } else
                            {
                                // Runs when the user confirms: records the intent in analytics,
                                // then asks for the transaction to move to "authorized".
                                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Logger.info("DebitTransaction", "continueTransaction - authorize");
                                        // Analytics receives the unit cost here.
                                        // CreateTransactionTask reports the total cost for the
                                        // same event.
                                        debitTransaction.analytics.reportMobaIapIntentOk("Ralnevan", id, "Mobacoin", (new StringBuilder()).append(cost).toString());
                                        Debit.OnProcessTransactionComplete transactioncompletehandler = new Debit.OnProcessTransactionComplete(){
                                            @Override
                                            public void onError(Error error)
                                            {
                                                Logger.info("DebitTransaction", "continueTransaction - authorize error");
                                                debitTransaction.analytics.reportContinueTransactionFail(transactionId, debitTransaction.itemId, (new StringBuilder("Failed to authorize when user confirmed")).append(error.getMessage()).toString());
                                                DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                // A failed authorization reaches the caller as an
                                                // error result. The transaction is not cancelled on
                                                // this path.
                                                DebitTransaction.sendErrorResult(activity, error);
                                            }

                                            @Override
                                            public void onSuccess(Transaction transaction)
                                            {
                                                Logger.info("DebitTransaction", "continueTransaction - authorize success");
                                                debitTransaction.analytics.reportContinueTransactionOk(transactionId, debitTransaction.itemId);

                                                DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                // sendSuccessResult puts the authorized
                                                // transaction's JSON into the broadcast, so the
                                                // caller gets the server's final state.
                                                DebitTransaction.sendSuccessResult(activity, transaction);
                                            }

                                        };
                                        // authorizeTransaction re-checks dead. Its
                                        // AuthorizeTransactionCallback invalidates Balance before
                                        // this handler's onSuccess runs.
                                        debitTransaction.authorizeTransaction(transactionId, transactioncompletehandler);
                                    }

                                };
                                // Runs when the user declines: records the cancel intent, then
                                // cancels the transaction on the server.
                                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Logger.info("DebitTransaction", "continueTransaction - cancel");
                                        debitTransaction.analytics.reportMobaIapIntentCncl("Ralnevan", id, "Mobacoin", (new StringBuilder()).append(cost).toString());
                                        Debit.OnProcessTransactionComplete transactioncompletehandler = new Debit.OnProcessTransactionComplete(){
                                            @Override
                                            public void onError(Error error)
                                            {
                                                Logger.info("DebitTransaction", "continueTransaction - cancel error");
                                                debitTransaction.analytics.reportContinueTransactionFail(transactionId, debitTransaction.itemId, (new StringBuilder("Failed to cancel when user selected cancel")).append(error.getMessage()).toString());
                                                DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                // Even when the cancel request fails, the caller
                                                // gets a cancel result rather than an error; only
                                                // analytics records the failure.
                                                DebitTransaction.sendCancelResult(activity);
                                            }

                                            @Override
                                            public void onSuccess(Transaction transaction)
                                            {
                                                Logger.info("DebitTransaction", "continueTransaction - cancel success");
                                                debitTransaction.analytics.reportContinueTransactionCancel(transactionId, debitTransaction.itemId);

                                                DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                DebitTransaction.sendCancelResult(activity);
                                            }

                                        };
                                        // The static Debit.cancelTransaction is used here, not
                                        // this DebitTransaction's own cancelTransaction.
                                        Debit.cancelTransaction(transactionId, transactioncompletehandler);
                                    }

                                };

                                // Stored on the DebitTransaction so dismissDialogs can close it
                                // later. The provider may return null, in which case no dialog is
                                // shown.
                                debitTransaction.confirmDialog = DialogInstance.getProvider().createPurchaseDialog(activity, billingItem, itemDatum, balance, okListener, cancelListener);
                                if(debitTransaction.confirmDialog != null)
                                    debitTransaction.confirmDialog.show();
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception while building or showing the confirmation, such as a
                            // missing item, ends as a SERVER_UNEXPECTED_RESPONSE error result
                            // after the progress dialog is dismissed.
                            Logger.info("DebitTransaction", "continueTransaction - transaction exception");
                            Logger.error("DebitTransaction", e.getMessage(), e);

                            debitTransaction.analytics.reportContinueTransactionFail(transactionId, debitTransaction.itemId, (new StringBuilder("Failed to display confirmation dialog.")).append(e.getMessage()).toString());
                            DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                            DebitTransaction.sendErrorResult(activity, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
                       }
                    }

                };
                // The transaction is fetched only after the balance arrives, so both values are in
                // hand when the cost is compared.
                debitTransaction.getTransaction(transactionId, transactionComplete);
            }

            @Override
            public void onError(Error error)
            {
                Logger.info("DebitTransaction", "continueTransaction - balance error");
                debitTransaction.analytics.reportContinueTransactionFail(transactionId, debitTransaction.itemId, (new StringBuilder("Failed to get balance")).append(error.getMessage()).toString());
                DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                // A balance failure ends the flow before the transaction is fetched.
                DebitTransaction.sendErrorResult(activity, error);
            }
        };

        // Starts the chain. CreateTransactionTask uses Balance.requestBalance(null, ...) for the
        // same step.
        Balance.getBalance(onComplete);
    }

}
