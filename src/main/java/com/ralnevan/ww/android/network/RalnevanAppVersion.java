package com.ralnevan.ww.android.network;

/**
 * Holds the app key and app version for our app.
 * 
 *
 */
public class RalnevanAppVersion {
    public static String sAppKey = null;
    public static String sAppVersion = null;
}
