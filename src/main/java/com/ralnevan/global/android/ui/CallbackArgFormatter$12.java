package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Appdata;

import java.util.List;

import org.json.JSONArray;

/**
 * Sends an Appdata entries-as-lists result, with each list in its own array slot.
 */
final class CallbackArgFormatter$12 implements Appdata.__private.IGetEntriesAsListsCallback
{

    CallbackArgFormatter$12(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<String> firstList, List<String> secondList)
    {
        // Slot order is status, error, firstList, secondList. Swapping them changes what the
        // script receives at each position.
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatStrings(firstList) + ", " + CallbackArgFormatter.formatStrings(secondList) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
