package com.ralnevan.global.android.ui;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;

import java.util.List;

import org.json.JSONArray;

/**
 * Sends a Ralnevan login with Facebook result to the web view.
 */
final class CallbackArgFormatter$52 implements Ralnevan.__private.ILoginToRalnevanWithFacebookCallback
{

    CallbackArgFormatter$52(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
    {
        shard = activityShard;
        array = jsonArray;
        index = i;
    }

    @Override
    public final void onComplete(com.ralnevan.global.android.Ralnevan.__private.RalnevanFacebookLoginStatus loginStatus, com.ralnevan.global.android.lang.Error error, List<String> list, User user)
    {
        // The first slot is loginStatus.ordinal() as a JSON number, so the third constant gives 2
        // and null gives JSON null. Reordering the enum constants changes the numbers the script
        // receives.
        RalnevanWebViewClient.sendMessage(shard.getWebView(), (new StringBuilder("{\"parameterValues\": [")).append(loginStatus != null ? String.valueOf(loginStatus.ordinal()) : null).append(", ").append(CallbackArgFormatter.formatError(error)).append(", ").append(CallbackArgFormatter.formatStrings(list)).append(", ").append(CallbackArgFormatter.formatUser(user)).append("],\"callback\": \"").append(array.optString(index, "-1")).append("\"}").toString());
    }

    final RalnevanWebViewActivityShard shard;
    final JSONArray array;
    final int index;
}
