/*
 * Stand-in for the AppRedeem ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.appredeem;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AppRedeemSDK {

    public static final List<String> calls = new ArrayList<String>();

    private AppRedeemSDK() {
    }

    public static void initialize(Context context, int keyA, int keyB, int keyC, int keyD) {
        calls.add("initialize " + context.getPackageName());
    }

    public static void registerEngagement(int engagement) {
        calls.add("registerEngagement " + engagement);
    }
}
