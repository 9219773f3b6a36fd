package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Blacklist;

import java.util.List;

import org.json.JSONArray;

/**
 * Sends a blacklist result to the web view: status, error, users and two integers.
 */
final class CallbackArgFormatter$13 implements Blacklist.__private.IGetBlacklistCallback
{

    CallbackArgFormatter$13(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<User> list, int i, int j)
    {
        // i and j are written as plain JSON numbers. For example, i = 20 and j = 5 end the array
        // with "..., 20, 5]".
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatUsers(list) + ", " + Integer.valueOf(i) + ", " + Integer.valueOf(j) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
