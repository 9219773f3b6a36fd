package com.ralnevan.android.ads.reporter;

import android.content.Context;

/**
 * An advertiser that is told when the app launches.
 */
public interface LaunchReporter {
    void sendTrackingOnLaunch(Context context);
}
