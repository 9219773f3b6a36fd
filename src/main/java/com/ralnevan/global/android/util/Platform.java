package com.ralnevan.global.android.util;

import android.os.Build;

/**
 * The OS that requests report in their headers and parameters.
 */
public final class Platform {

    private Platform() {
    }

    public static String getPlatformOS() {
        return "Android";
    }

    public static String getPlatformOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
