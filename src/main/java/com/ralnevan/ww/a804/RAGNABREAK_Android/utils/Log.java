/*
 * Wraps android.util.Log so each level can be switched on or off in one place. Every method
 * forwards to the platform call of the same level only when its flag is true, and with all five
 * flags false as shown, no call prints anything.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.utils;

public class Log {

    /**
     * One switch per level; a flag covers both overloads of its method, with and without a
     * Throwable.
     */
    private static boolean VERBOSE = false;
    private static boolean DEBUG = false;
    private static boolean INFO = false;
    private static boolean WARN = false;
    private static boolean ERR = false;

    /**
     * Message-only form; the three-argument form below also passes the Throwable to the platform
     * log.
     */
    public static void v(String tag, String msg) {
        if (VERBOSE) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (VERBOSE) {
            android.util.Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (INFO) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (INFO) {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (WARN) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (WARN) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (ERR) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (ERR) {
            android.util.Log.e(tag, msg, tr);
        }
    }
}
