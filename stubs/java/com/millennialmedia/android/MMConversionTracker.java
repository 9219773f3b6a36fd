/*
 * Stand-in for the Millennial Media ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.millennialmedia.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MMConversionTracker {

    public static final List<String> calls = new ArrayList<String>();

    private MMConversionTracker() {
    }

    public static void trackConversion(Context context, String appId) {
        calls.add("trackConversion " + appId);
    }
}
