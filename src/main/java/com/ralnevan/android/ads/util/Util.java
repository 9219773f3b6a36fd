package com.ralnevan.android.ads.util;

import android.content.Context;

/**
 * Reads the ads settings that the app ships as resources, by name: the "_enable_*" flags and the
 * "_ad_*" ids.
 */
public final class Util {

    private Util() {
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** A bool resource, or a string resource holding "true" or "false"; the default when neither exists. */
    public static boolean getBoolean(Context context, String name, boolean defaultValue) {
        int bool = id(context, name, "bool");
        if (bool != 0) {
            return context.getResources().getBoolean(bool);
        }
        String text = getString(context, name);
        return text == null ? defaultValue : Boolean.parseBoolean(text.trim());
    }

    /** A string resource, or null when the app has none of that name. */
    public static String getString(Context context, String name) {
        int string = id(context, name, "string");
        return string == 0 ? null : context.getString(string);
    }
}
