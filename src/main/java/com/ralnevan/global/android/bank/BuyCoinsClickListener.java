/*
 * Handles the "get coins" button of the insufficient-funds alert that
 * DebitTransaction.showNoMobaCoinDialog shows. It records an analytics event, then opens the bank
 * dialog from the dialog provider. Whether that bank dialog is dismissed or reports an error, the
 * shared progress dialog is dismissed and a cancel result is broadcast. The purchase that led to
 * the alert therefore ends as cancelled for the caller.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ralnevan.global.android.DialogInstance;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;

final class BuyCoinsClickListener
    implements DialogInterface.OnClickListener
{
    final private DebitTransaction debitTransaction;
    final private Activity activity;
    final private ProgressDialog progressDialog;

    BuyCoinsClickListener(DebitTransaction debitTransaction, Activity activity, ProgressDialog progressDialog)
    {
        super();
        this.debitTransaction = debitTransaction;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        debitTransaction.analytics.reportBankNeedMobaSentToBank();
        Logger.debug("DebitTransaction", "showNoMobaCoinDialog - show");
        // Both callbacks end the same way. Nothing here retries the original debit after coins are
        // bought, so the caller sees a cancel either way.
        IRalnevanHttpResponseHandler.OnDialogResponseHandler onComplete = new IRalnevanHttpResponseHandler.OnDialogResponseHandler(){
            @Override
            public void onDismiss()
            {
                // sendCancelResult finishes the activity when it is a DebitTransactionActivity, so
                // the dialog tied to it is dismissed first.
                DebitTransaction.dismissDialog(progressDialog);
                DebitTransaction.sendCancelResult(activity);
            }

            @Override
            public void onError(Error error)
            {
                // The error is only logged; the caller still receives a cancel result, not an
                // error result.
                Logger.error("DebitTransaction", "showNoMobaCoinDialog - error", error);
                DebitTransaction.dismissDialog(progressDialog);
                DebitTransaction.sendCancelResult(activity);
            }

        };
        DialogInstance.getProvider().showBankDialog(activity, onComplete);
    }
}
