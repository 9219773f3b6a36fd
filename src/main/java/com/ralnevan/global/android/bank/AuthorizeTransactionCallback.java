/*
 * Relays the result of moving a transaction to the "authorized" state. Each outcome is first
 * reported to the owning DebitTransaction's analytics and logged, then handed to the caller's
 * completion. DebitTransaction.authorizeTransaction creates one of these per request and passes it
 * to transitionToState.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.log.Logger;

final class AuthorizeTransactionCallback implements Debit.TransactionResultCallback
{
    final private DebitTransaction debitTransaction;
    final private String transactionId;
    final private Debit.OnProcessTransactionComplete completion;

    AuthorizeTransactionCallback(DebitTransaction debitTransaction, String transactionId, Debit.OnProcessTransactionComplete completion)
    {
        super();
        this.debitTransaction = debitTransaction;
        this.transactionId = transactionId;
        this.completion = completion;
    }

    @Override
    public void onError3(Error error)
    {
        // The failure reason gets the same "Exception: " prefix that authorizeTransaction's own
        // catch block uses, so both kinds of failure read alike in analytics.
        debitTransaction.analytics.reportAuthorizeTransactionFail(transactionId, debitTransaction.itemId, (new StringBuilder("Exception: ")).append(error.getMessage()).toString());
        Logger.info("DebitTransaction", "authorizeTransaction - error");
        completion.onError(error);
    }

    @Override
    public void onSuccess3(Transaction result)
    {
        Logger.debug("DebitTransaction", (new StringBuilder("authorizeTransaction onSuccess ")).append(result.toJsonObject()).toString());
        debitTransaction.analytics.reportAuthorizeTransactionOk(transactionId, debitTransaction.itemId);
        // Balance.invalidate() runs before completion.onSuccess. Any balance request made from
        // inside the caller's success handler therefore comes after the invalidation.
        Balance.invalidate();
        completion.onSuccess(result);
    }
}
