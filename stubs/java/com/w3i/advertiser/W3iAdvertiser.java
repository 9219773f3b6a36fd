/*
 * Stand-in for the W3i ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.w3i.advertiser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class W3iAdvertiser {

    public static final List<String> calls = new ArrayList<String>();

    private W3iAdvertiser() {
    }

    public static void appWasRun(Context context, String appId) {
        calls.add("appWasRun " + appId);
    }
}
