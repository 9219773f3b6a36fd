package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.FacebookSession;

import org.json.JSONArray;

/**
 * Sends a Facebook session check result to the web view.
 */
final class CallbackArgFormatter$15 implements FacebookSession.SessionCheckCallback
{

    CallbackArgFormatter$15(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onSessionChecked(SimpleAPIStatus status, boolean result)
    {
        // This message has no error slot. Only status and the boolean are sent, so the script sees
        // two values.
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + Boolean.valueOf(result) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
