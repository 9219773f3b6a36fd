/*
 * Stand-in for the InMobi ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.inmobi.commons;

public final class IMCommonUtil {

    public enum LOG_LEVEL {
        NONE, DEBUG
    }

    private IMCommonUtil() {
    }

    public static void setLogLevel(LOG_LEVEL level) {
    }

    public static String getReleaseVersion() {
        return "stand-in";
    }
}
