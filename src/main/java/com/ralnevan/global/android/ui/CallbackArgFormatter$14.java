package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Blacklist;

import org.json.JSONArray;

/**
 * Sends a blacklist check result to the web view.
 */
final class CallbackArgFormatter$14 implements Blacklist.__private.ICheckBlacklistCallback
{

    CallbackArgFormatter$14(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, boolean result)
    {
        // Boolean.valueOf prints as the literal true or false, so the script gets a JSON boolean
        // rather than a string.
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + Boolean.valueOf(result) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
