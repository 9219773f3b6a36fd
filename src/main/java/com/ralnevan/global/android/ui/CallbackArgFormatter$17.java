package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.social.common.FacebookSession;

import org.json.JSONArray;

/**
 * Sends a cancelable Facebook feed result to the web view.
 */
final class CallbackArgFormatter$17 implements FacebookSession.CancelableFeedCallback
{

    CallbackArgFormatter$17(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onFeedResult(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error)
    {
        // Uses formatCancelableStatus because the status here is a CancelableAPIStatus rather than
        // a SimpleAPIStatus.
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatCancelableStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
