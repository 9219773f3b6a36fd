/*
 * Stand-in for the InMobi ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.inmobi.adtracker.androidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class IMAdTracker {

    public static final List<String> calls = new ArrayList<String>();
    private static final IMAdTracker instance = new IMAdTracker();

    public static IMAdTracker getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        calls.add("init " + appId);
    }

    public void reportAppDownloadGoal() {
        calls.add("reportAppDownloadGoal");
    }
}
