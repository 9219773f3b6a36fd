/*
 * Stand-in for the ChartBoost ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.chartboost.sdk;

public final class MobageAds_ChartBoost_Hook {

    private MobageAds_ChartBoost_Hook() {
    }

    public static String getSDKVersion() {
        return "stand-in";
    }
}
