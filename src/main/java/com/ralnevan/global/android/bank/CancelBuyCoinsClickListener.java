/*
 * Handles the "cancel" button of the insufficient-funds alert. It dismisses the shared progress
 * dialog, broadcasts a cancel result and then releases the TransactionLock.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ralnevan.global.android.log.Logger;

final class CancelBuyCoinsClickListener
    implements DialogInterface.OnClickListener
{
    final private DebitTransaction debitTransaction;
    final private ProgressDialog progressDialog;
    final private Activity activity;

    CancelBuyCoinsClickListener(DebitTransaction debitTransaction, ProgressDialog progressDialog, Activity activity)
    {
        super();
        this.debitTransaction = debitTransaction;
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        Logger.info("DebitTransaction", "showNoMobaCoinDialog - cancel mobacoins");
        // Dismissal comes before sendCancelResult, because that call may finish the
        // DebitTransactionActivity that owns the dialog.
        DebitTransaction.dismissDialog(progressDialog);
        DebitTransaction.sendCancelResult(activity);
        TransactionLock.unlock();
    }
}
