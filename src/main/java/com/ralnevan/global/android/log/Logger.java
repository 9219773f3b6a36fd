/*
 * Sends SDK log lines to android.util.Log: each tagged method passes its tag, message and
 * throwable to the Log call of the matching level, and the short and long names (d and debug, w
 * and warn, e and error) do the same thing. trace, verbose and log instead write the calling
 * method's class, name and line under a fixed tag, which caller finds from the stack.
 */
package com.ralnevan.global.android.log;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log. {@code logging.Logger}, {@code util.Logger} and
 * {@code util.MLog} are the same log under the names that other packages use.
 */
public class Logger {

    private static final String TAG = "Ralnevan";

    /**
     * Protected rather than private so that subclasses such as logging.Logger can extend this
     * class.
     */
    protected Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /** Logs the method that calls it. */
    public static void trace() {
        Log.v(TAG, caller());
    }

    /** Logs the method that calls it. */
    public static void verbose() {
        Log.v(TAG, caller());
    }

    /** Logs the method that calls it. */
    public static void log() {
        Log.d(TAG, caller());
    }

    /**
     * stack[0] is this method and stack[1] is trace, verbose or log, so stack[2] is their caller,
     * giving text such as com.example.Game.start:42; a shorter stack falls back to its last frame.
     */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StackTraceElement at = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        return at.getClassName() + "." + at.getMethodName() + ":" + at.getLineNumber();
    }
}
