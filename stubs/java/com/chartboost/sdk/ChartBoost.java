/*
 * Stand-in for the ChartBoost ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.chartboost.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ChartBoost {

    public static final List<String> calls = new ArrayList<String>();
    private static final ChartBoost shared = new ChartBoost();

    private String appId;

    public static ChartBoost getSharedChartBoost() {
        return shared;
    }

    public void setContext(Context context) {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSignature(String appSignature) {
    }

    public void install() {
        calls.add("install " + appId);
    }
}
