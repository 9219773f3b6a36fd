package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.data.FacebookUser;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.FacebookSession;

import java.util.List;

import org.json.JSONArray;

/**
 * Sends a Facebook friends list to the web view.
 */
final class CallbackArgFormatter$19 implements FacebookSession.FriendsCallback
{

    CallbackArgFormatter$19(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onFriendsResult(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<FacebookUser> list)
    {
        // Order is status, error, friends. Friends go through formatFacebookUsers, not the
        // formatUsers used for User lists.
        RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatFacebookUsers(list) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
