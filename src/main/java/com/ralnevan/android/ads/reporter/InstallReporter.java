package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.content.Intent;

/**
 * An advertiser that is told of the install broadcast (INSTALL_REFERRER) with its referrer.
 */
public interface InstallReporter {
    void sendTrackingOnInstall(Context context, Intent intent);
}
