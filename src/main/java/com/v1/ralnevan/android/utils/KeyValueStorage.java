package com.v1.ralnevan.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.v1.ralnevan.android.ActivityStorage;

/** Values that the SDK keeps between runs, in the app's preferences. */
public final class KeyValueStorage {
    private static final String PREFERENCES = "com.v1.ralnevan.android.storage";

    private KeyValueStorage() {
    }

    private static SharedPreferences preferences() {
        return ActivityStorage.getInstance().getCurrent().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The value, or null when none is kept. */
    public static String getStringItem(String key) {
        return preferences().getString(key, null);
    }

    public static void setStringItem(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    public static void removeItem(String key) {
        preferences().edit().remove(key).commit();
    }
}
