/*
 * Buys one billing item from scratch on the UI thread, as posted by
 * DebitTransaction.startDebit(Activity, BillingItem, String). The steps chain through callbacks:
 * look up the item in Inventory, request the balance, and compare it with price times quantity.
 * Next it creates the transaction on the server, then shows a confirmation whose buttons authorize
 * or cancel it. With insufficient funds it skips creation and shows the insufficient-funds alert;
 * if the activity is finishing once the id arrives, the new transaction is cancelled. Results
 * reach the caller as broadcasts from DebitTransaction's send*Result methods.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralnevan.global.android.DialogInstance;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.log.Logger;

import java.util.ArrayList;

final class CreateTransactionTask implements java.lang.Runnable
{
    final private DebitTransaction debitTransaction;
    final private Activity activity;
    final private BillingItem billingItem;
    /**
     * Free text sent as "comment" in the POST body that creates the transaction.
     */
    final private String comment;

    CreateTransactionTask(DebitTransaction debitTransaction, Activity activity, BillingItem billingItem, String comment)
    {
        super();
        this.debitTransaction = debitTransaction;
        this.activity = activity;
        this.billingItem = billingItem;
        this.comment = comment;
    }

    @Override
    public void run()
    {
        Logger.info("DebitTransaction", "createTransaction - start");
        // Stored on the DebitTransaction so every nested callback and dismissDialogs act on the
        // same progress dialog.
        debitTransaction.progressDialog = DialogInstance.getProvider().createProgressDialog(activity);
        Inventory.OnGetItemComplete getItemCompletion = new Inventory.OnGetItemComplete(){
            @Override
            public void onError(Error error)
            {
                Logger.info("DebitTransaction", "createTransaction - item fail");
                // itemId is assigned only after a successful lookup. On a fresh DebitTransaction,
                // this report carries null.
                debitTransaction.analytics.reportCreateTransactionFail("", debitTransaction.itemId, (new StringBuilder("item not found")).append(error.getMessage()).toString());
                DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                DebitTransaction.sendErrorResult(activity, error);
            }

            @Override
            public void onSuccess(final ItemData itemData)
            {
                Logger.info("DebitTransaction", "createTransaction - got item");
                // The price comes from the looked-up ItemData. For example, a price of 20 and a
                // quantity of 3 give totalTransactionCost 60.
                int cost = itemData.getPrice();
                final int totalTransactionCost = cost * billingItem.getQuantity();
                ((BillingItem)billingItem.clone()).setItem(itemData);
                // A raw ArrayList holding the billingItem passed in. createTransaction posts each
                // item's id as "sku", together with its quantity.
                final ArrayList items = new ArrayList();
                items.add(billingItem);
                // The id is read from the billing item passed in. This same id was used for the
                // Inventory lookup.
                debitTransaction.itemId = billingItem.getItem().getId();
                Balance.OnGetBalanceComplete balanceCompletion = new Balance.OnGetBalanceComplete(){
                    @Override
                    public void onError(Error error)
                    {
                        Logger.info("DebitTransaction", "createTransaction - balance fail");
                        debitTransaction.analytics.reportCreateTransactionFail("", debitTransaction.itemId, (new StringBuilder("couldn't get balance")).append(error.getMessage()).toString());
                        DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                        DebitTransaction.sendErrorResult(activity, error);
                    }

                    @Override
                    public void onSuccess(final int balance, String currencyName, String currencyCode)
                    {
                        Logger.info("DebitTransaction", "createTransaction - got balance");
                        // Equality is enough. A total of 60 against a balance of 60 proceeds,
                        // while a balance of 59 goes to the insufficient-funds alert.
                        if(balance >= totalTransactionCost)
                        {
                            Logger.info("DebitTransaction", "createTransaction - balance good");
                            try
                            {
                                Debit.TransactionIdCallback txnCallback = new Debit.TransactionIdCallback(){
                                    @Override
                                    public void onError2(Error error)
                                    {
                                        // A creation failure is reported to analytics by
                                        // CreateTransactionResponseHandler. Here it only dismisses
                                        // the dialog and sends the error.
                                        DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                        DebitTransaction.sendErrorResult(activity, error);
                                    }

                                    @Override
                                    public void onSuccess2(final String transactionId)
                                    {
                                        Logger.info("DebitTransaction", "createTransaction - create success");
                                        // The lock tag is set as soon as the server has issued the
                                        // id, before any dialog is shown.
                                        TransactionLock.setTag(transactionId);
                                        // The activity may have started finishing while the create
                                        // request was in flight. The new transaction is then
                                        // cancelled rather than left pending, and no confirmation
                                        // is shown.
                                        if(activity.isFinishing())
                                        {
                                            Logger.info("DebitTransaction", "createTransaction - activity finishing - cancelling");
                                            debitTransaction.analytics.reportCreateTransactionFail(transactionId, debitTransaction.itemId, "activity was finishing");
                                            Debit.OnProcessTransactionComplete onCancelCompletion = new Debit.OnProcessTransactionComplete(){
                                                @Override
                                                public void onError(Error error)
                                                {
                                                    Logger.info("DebitTransaction", "createTransaction - cancel fail");
                                                    DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                    // If that cancel fails, the caller gets an error
                                                    // result instead of a cancel result.
                                                    DebitTransaction.sendErrorResult(activity, error);
                                                }

                                                @Override
                                                public void onSuccess(Transaction transaction)
                                                {
                                                    Logger.info("DebitTransaction", "createTransaction - cancel success");
                                                    DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                    DebitTransaction.sendCancelResult(activity);
                                                }

                                            };
                                            Debit.cancelTransaction(transactionId, onCancelCompletion);
                                        } else
                                        {
                                            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // Analytics receives the total cost here, whereas
                                                    // ContinueTransactionTask reports the unit cost.
                                                    debitTransaction.analytics.reportMobaIapIntentOk("Ralnevan", billingItem.getItem().getId(), "Mobacoin", (new StringBuilder()).append(totalTransactionCost).toString());
                                                    Logger.info("DebitTransaction", "respondOk - auth");
                                                    Debit.OnProcessTransactionComplete onAuthorizeCompletion = new Debit.OnProcessTransactionComplete(){
                                                        @Override
                                                        public void onError(Error error)
                                                        {
                                                            Logger.info("DebitTransaction", "respondOk - auth error");
                                                            debitTransaction.analytics.reportCreateTransactionFail(transactionId, debitTransaction.itemId, "failed to authorize");
                                                            // After a failed authorization the transaction is
                                                            // also cancelled, with the outcome only logged,
                                                            // before the error result is sent.
                                                            debitTransaction.cancelTransactionSilently(transactionId);
                                                            DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                            DebitTransaction.sendErrorResult(activity, error);
                                                        }

                                                        @Override
                                                        public void onSuccess(Transaction transaction)
                                                        {
                                                            Logger.info("DebitTransaction", "respondOk - auth success");
                                                            debitTransaction.analytics.reportCreateTransactionOk(transactionId, debitTransaction.itemId);
                                                            DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                            DebitTransaction.sendSuccessResult(activity, transaction);
                                                        }

                                                    };
                                                    // authorizeTransaction refuses a dead transaction.
                                                    // On success, its AuthorizeTransactionCallback
                                                    // invalidates Balance before onAuthorizeCompletion
                                                    // runs.
                                                    debitTransaction.authorizeTransaction(transactionId, onAuthorizeCompletion);
                                                }

                                            };
                                            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    Logger.info("DebitTransaction", "respondCancel - cancel");
                                                    debitTransaction.analytics.reportMobaIapIntentCncl("Ralnevan", billingItem.getItem().getId(), "Mobacoin", (new StringBuilder()).append(totalTransactionCost).toString());
                                                    Debit.OnProcessTransactionComplete onCancelCompletion = new Debit.OnProcessTransactionComplete(){
                                                        @Override
                                                        public void onError(Error error)
                                                        {
                                                            Logger.info("DebitTransaction", "respondCancel - cancel error");
                                                            debitTransaction.analytics.reportCreateTransactionFail(transactionId, debitTransaction.itemId, "failed to cancel");
                                                            DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                            // Unlike ContinueTransactionTask, a failed cancel
                                                            // here reaches the caller as an error, not as a
                                                            // cancel.
                                                            DebitTransaction.sendErrorResult(activity, error);
                                                        }

                                                        @Override
                                                        public void onSuccess(Transaction transaction)
                                                        {
                                                            Logger.info("DebitTransaction", "respondCancel - cancel success");
                                                            debitTransaction.analytics.reportCreateTransactionCancel(transactionId, debitTransaction.itemId);
                                                            DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                                            DebitTransaction.sendCancelResult(activity);
                                                        }

                                                    };
                                                    Debit.cancelTransaction(transactionId, onCancelCompletion);
                                                }

                                            };
                                            Logger.info("DebitTransaction", "createTransaction - show confirm");
                                            // The provider receives both the billing item passed
                                            // in and the looked-up ItemData. A null result shows
                                            // nothing, and the dialog is kept on the
                                            // DebitTransaction for dismissDialogs.
                                            debitTransaction.confirmDialog = DialogInstance.getProvider().createPurchaseDialog(activity, billingItem, itemData, balance, okListener, cancelListener);
                                            if(debitTransaction.confirmDialog != null)
                                                debitTransaction.confirmDialog.show();
                                        }
                                    }

                                };
                                // createTransaction throws RuntimeException when the network
                                // client cannot be created or the body cannot be encoded. The
                                // catch below turns that into an error result.
                                debitTransaction.createTransaction(items, comment, txnCallback);
                            }
                            catch(Exception e)
                            {
                                // The exception is kept as the cause of a
                                // BANK_ERROR_PROCESS_FAILURE error.
                                DebitTransaction.sendErrorResult(activity, new Error(ErrorMap.BANK_ERROR_PROCESS_FAILURE, e));
                            }
                        } else
                        {
                            Logger.info("DebitTransaction", "createTransaction - balance bad");
                            // No server transaction exists yet on this path, so, unlike
                            // ContinueTransactionTask, there is nothing to cancel before the
                            // alert.
                            boolean ok = debitTransaction.showNoMobaCoinDialog(activity, itemData.getName(), totalTransactionCost, billingItem.getQuantity(), balance, debitTransaction.progressDialog);
                            // false means the activity was finishing and no alert was shown. The
                            // flow is ended here with a cancel result.
                            if(!ok)
                            {
                                Logger.info("DebitTransaction", "createTransaction - activity finishing");
                                DebitTransaction.dismissDialog(debitTransaction.progressDialog);
                                DebitTransaction.sendCancelResult(activity);
                            }
                        }
                    }

                };
                // The balance is requested only after the item lookup, so the comparison uses the
                // looked-up price.
                Balance.requestBalance(null, balanceCompletion);
            }

        };
        // Starts the chain by looking up the item with the id of the item on the billing item
        // passed in.
        Inventory.getItem(billingItem.getItem().getId(), getItemCompletion);
    }

}
