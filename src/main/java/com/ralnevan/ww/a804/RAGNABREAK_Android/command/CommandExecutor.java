/*
 * Holds the contract and shared URL constants for routing page navigations to native commands.
 * SCHEME and the HOOK_ prefixes are matched with startsWith in shouldOverrideUrlLoading.
 * onPageStarted searches for the keys ending in = anywhere in a loading URL. An executor maps a
 * URI path to a Command, runs commands from full URLs and exports all their scripts.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

public interface CommandExecutor {
    public static final String SCHEME = "sphybrid";
    
    public static final String HOOK_SOUND = "sound";
    public static final String HOOK_WEB_ACCESS = "webaccess";
    public static final String HOOK_MAIL_TO = "mailto";
    public static final String HOOK_TWITTER = "https://twitter.com/";
    public static final String HOOK_BROWSER = "browser";
    public static final String HOOK_TUTORIAL = "tutorial";
    public static final String HOOK_CREATECHARACTER = "createcharacter";
    
    public static final String HOOK_GET_SOUND = "gsound=";
    public static final String HOOK_GET_SOUND_PLAY = "play";
    public static final String HOOK_GET_SOUND_STOP = "stop";
    
    public static final String HOOK_GET_HEADER = "gheader=";
    public static final String HOOK_GET_HEADER_ON = "on";
    public static final String HOOK_GET_HEADER_OFF = "off";
    
    public static final String HOOK_UPDATE_INFO = "gupdate=";

    public void register(String path, Command cmd);
    /**
     * Throws UnsupportedCommandException when no Command is registered for the URL's path.
     */
    public void execute(String url) throws UnsupportedCommandException;
    public String getJSInterfaces();
}
