/*
 * Stand-in for the SponsorPay ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class SponsorPayAdvertiser {

    public static final List<String> calls = new ArrayList<String>();

    private SponsorPayAdvertiser() {
    }

    public static void register(Context context, String appId) {
        calls.add("register " + appId);
    }
}
