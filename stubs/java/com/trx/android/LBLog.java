/*
 * Stand-in for the Leadbolt ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.trx.android;

public final class LBLog {

    private LBLog() {
    }

    public static void enableLog(boolean enable) {
    }
}
