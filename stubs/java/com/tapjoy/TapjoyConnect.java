/*
 * Stand-in for the TapJoy ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TapjoyConnect {

    public static final List<String> calls = new ArrayList<String>();
    private static TapjoyConnect instance;

    private final String appId;

    private TapjoyConnect(String appId) {
        this.appId = appId;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(appId);
        calls.add("requestTapjoyConnect " + appId);
    }

    /** The connection that requestTapjoyConnect made, or null before it. */
    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void actionComplete(String actionId) {
        calls.add("actionComplete " + appId + " " + actionId);
    }
}
