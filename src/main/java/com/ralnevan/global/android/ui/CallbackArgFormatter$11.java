package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.bank.Inventory;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import org.json.JSONArray;

/**
 * Sends an Inventory item lookup result to the web view.
 */
final class CallbackArgFormatter$11 implements Inventory.IGetItemCallback
{

    CallbackArgFormatter$11(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, ItemData itemData)
    {
        // A null itemData is appended as the text null, so the third slot becomes JSON null. A
        // missing callback id becomes "-1".
        RalnevanWebViewClient.sendMessage(shard.getWebView(), (new StringBuilder("{\"parameterValues\": [")).append(CallbackArgFormatter.formatStatus(status)).append(", ").append(CallbackArgFormatter.formatError(error)).append(", ").append(itemData != null ? itemData.toJsonStringForTunnel() : null).append("],\"callback\": \"").append(array.optString(index, "-1")).append("\"}").toString());
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
