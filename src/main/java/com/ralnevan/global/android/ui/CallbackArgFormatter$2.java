package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

import org.json.JSONArray;

/**
 * Sends a remote gamer-name test result, with the list of strings as the third value.
 */
final class CallbackArgFormatter$2 implements Ralnevan.__private.ITestRemoteGamernameCallback
{

    CallbackArgFormatter$2(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<String> list)
    {
        // Order matches the callback: status, error, list. If the array has nothing at index, the
        // callback id becomes "-1".
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatStrings(list) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
