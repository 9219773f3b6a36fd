package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Appdata;

import java.util.List;

import org.json.JSONArray;

/**
 * Sends the result of an Appdata entry deletion to the web view as one JSON message.
 */
final class CallbackArgFormatter$1 implements Appdata.IDeleteEntriesCallback
{

    CallbackArgFormatter$1(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<String> deletedKeys)
    {
        // Values follow the callback's order: status, error, deleted keys. If the array has
        // nothing at index, the callback id sent is "-1".
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatStrings(deletedKeys) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
