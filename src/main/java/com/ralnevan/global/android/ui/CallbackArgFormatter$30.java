package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.RemoteNotification;

import org.json.JSONArray;

/**
 * Sends whether remote notifications are enabled.
 */
final class CallbackArgFormatter$30 implements RemoteNotification.IGetRemoteNotificationsEnabledCallback
{

    CallbackArgFormatter$30(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, boolean canBeNotified)
    {
        // canBeNotified is printed as the literal true or false, which keeps it a JSON boolean in
        // the third slot.
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + Boolean.valueOf(canBeNotified) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
