package com.ralnevan.android.ads.reporter;

import android.content.Context;

/**
 * An advertiser that is told when a session of the app starts and stops.
 */
public interface SessionReporter {
    void start(Context context);

    void stop(Context context);
}
