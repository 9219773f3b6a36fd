package com.ralnevan.global.android.ui;

import android.webkit.WebView;

import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import org.json.JSONArray;

final class CancelTransactionResultCallback implements Debit.ICancelTransactionCallback {
    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;

    CancelTransactionResultCallback(RalnevanWebViewActivityShard shard,
            JSONArray array, int index) {
        this.shard = shard;
        this.array = array;
        this.index = index;
    }

    @Override
    public final void onComplete(SimpleAPIStatus result, com.ralnevan.global.android.lang.Error error,
            Transaction transaction) {
        WebView webView = shard.getWebView();
        String msg = "{\"parameterValues\": [" + CallbackArgFormatter.format(result) + ", "
                + CallbackArgFormatter.format(error) + ", " + CallbackArgFormatter.format(transaction)
                + "],\"callback\": \"" + array.optString(index, "-1") + "\"}";
        RalnevanWebViewClient.sendMessage(webView, msg);
    }
}
