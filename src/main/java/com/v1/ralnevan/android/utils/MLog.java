/*
 * Wraps Logger so that debug and verbose output pass only when their flags are set. Warnings
 * always go through.
 */
package com.v1.ralnevan.android.utils;

import com.ralnevan.global.android.log.Logger;

/**
 * The older SDK's log: the SDK's log with debug and verbose output off until a development config
 * switches them on.
 */
public final class MLog extends Logger {

    /**
     * Both flags are static, so one call affects logging in the whole process.
     */
    private static boolean debugLogEnabled = false;
    private static boolean verboseLogEnabled = false;

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    public static void setVerboseLogEnabled(boolean enabled) {
        verboseLogEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (debugLogEnabled) {
            Logger.d(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (verboseLogEnabled) {
            Logger.v(tag, message);
        }
    }

    public static void v(String tag, String message, Throwable throwable) {
        if (verboseLogEnabled) {
            // Unlike the two-argument form, this goes straight to android.util.Log rather than
            // through Logger.
            android.util.Log.v(tag, message, throwable);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        // Not gated by any flag, so warnings are logged even when debug and verbose are off.
        android.util.Log.w(tag, message, throwable);
    }
}
