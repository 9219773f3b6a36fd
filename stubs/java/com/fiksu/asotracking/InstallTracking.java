/*
 * Stand-in for the Fiksu ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.fiksu.asotracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallTracking extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FiksuTrackingManager.calls.add("install " + intent.getStringExtra("referrer"));
    }
}
