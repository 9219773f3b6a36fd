package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;

import org.json.JSONArray;

/**
 * Sends an item transaction result whose status can be a cancellation.
 */
final class CallbackArgFormatter$5 implements Debit.ItemTransactionCallback
{

    CallbackArgFormatter$5(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onTransactionComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction)
    {
        // Uses formatCancelableStatus because onTransactionComplete passes a CancelableAPIStatus. Order is
        // status, error, transaction.
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatCancelableStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatTransaction(transaction) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
