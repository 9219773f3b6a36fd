package com.ralnevan.ww.android.util;

import android.content.Context;

/**
 * The app's resources by name, for code that runs without the SDK set up (a push may arrive before
 * the app starts); 0 when there is none.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
