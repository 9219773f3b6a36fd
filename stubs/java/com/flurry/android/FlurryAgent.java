/*
 * Stand-in for the Flurry ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

    public static final List<String> calls = new ArrayList<String>();

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        calls.add("onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        calls.add("onEndSession");
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static int getAgentVersion() {
        return 0;
    }
}
