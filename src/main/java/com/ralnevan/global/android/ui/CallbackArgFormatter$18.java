package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.social.common.FacebookSession;

import org.json.JSONArray;

/**
 * Sends a cancelable Facebook share result to the web view.
 */
final class CallbackArgFormatter$18 implements FacebookSession.CancelableShareCallback
{

    CallbackArgFormatter$18(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onShareResult(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error)
    {
        // Uses formatCancelableStatus because the status is a CancelableAPIStatus. The error is
        // the second value.
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatCancelableStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
