/*
 * Stand-in for the InMobi ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.inmobi.commons.internal;

public final class IMLog {

    public enum INTERNAL_LOG_LEVEL {
        NONE, DEBUG
    }

    private IMLog() {
    }

    public static void setInternalLogLevel(INTERNAL_LOG_LEVEL level) {
    }
}
