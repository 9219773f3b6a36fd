package com.ralnevan.android.ads.reporter;

import android.content.Context;

/**
 * An ad network that the tracking receiver reports to. It is made by reflection, so it needs a
 * public constructor without arguments; it is used only when configure succeeds.
 */
public interface Advertiser {

    /** Reads the network's settings; false when they are missing. */
    boolean configure(Context context);

    /** Turns the network SDK's own log on or off; false when the SDK has none. */
    boolean enableAdvertiserLoggingIfAvailable(boolean enable);

    /** Whether a launch is reported only once, on the first launch after install. */
    boolean sendLaunchEventOnFirstLaunchOnly();

    /** The network SDK's version, for the log. */
    String getInfoString();
}
