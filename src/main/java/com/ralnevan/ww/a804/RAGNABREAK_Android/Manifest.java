/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralnevan.ww.a804.RAGNABREAK_Android.permission.C2D_MESSAGE";
    }
}
