/*
 * Completion used by DebitTransaction.cancelTransactionSilently. It only logs whether the cancel
 * succeeded. A silent cancel therefore never dismisses dialogs or broadcasts a result to the
 * activity, and the Transaction it receives is ignored.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.log.Logger;

final class CancelLoggingCallback implements Debit.OnProcessTransactionComplete
{
    final private DebitTransaction debitTransaction;

    CancelLoggingCallback(DebitTransaction debitTransaction)
    {
        super();
        this.debitTransaction = debitTransaction;
    }

    @Override
    public void onError(Error error)
    {
        Logger.info("DebitTransaction", "cancelTransaction - cancel error");
    }

    @Override
    public void onSuccess(Transaction transaction)
    {
        Logger.info("DebitTransaction", "cancelTransaction - cancel success");
    }
}
