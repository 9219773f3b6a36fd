/*
 * Stand-in for the GreyStripe ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.greystripe.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GSSdk {

    public static final List<String> calls = new ArrayList<String>();

    private GSSdk() {
    }

    public static void initialize(Context context, String appId) {
        calls.add("initialize " + appId);
    }
}
