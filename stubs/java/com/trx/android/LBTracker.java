/*
 * Stand-in for the Leadbolt ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.trx.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class LBTracker {

    public static final List<String> calls = new ArrayList<String>();

    private final String appId;

    public LBTracker(Activity activity, String appId, String secret, String group) {
        this.appId = appId;
    }

    public void loadTracker() {
        calls.add("loadTracker " + appId);
    }
}
