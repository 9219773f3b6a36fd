/*
 * Stand-in for the Fiksu ad SDK, which cannot be had here: only the members that the app calls. It
 * reaches no ad server; it keeps each call in "calls" so that the app's reports can be seen.
 */
package com.fiksu.asotracking;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public final class FiksuTrackingManager {

    public static final List<String> calls = new ArrayList<String>();

    private FiksuTrackingManager() {
    }

    public static void initialize(Application application) {
        calls.add("initialize " + application.getPackageName());
    }
}
