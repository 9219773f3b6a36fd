/*
 * Reads the text colours of the platform's status-bar title and text styles once, at construction,
 * and keeps them for the SDK's notification layout.
 */
package com.ralnevan.global.android.c2dm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * The text colours of the platform's own notifications, so that the SDK's custom notification
 * layout reads like them.
 */
public final class NotificationStyleDiscover {

    private final int titleColor;
    private final int textColor;

    public NotificationStyleDiscover(Context context) {
        titleColor = color(context, android.R.style.TextAppearance_StatusBar_EventContent_Title, Color.WHITE);
        textColor = color(context, android.R.style.TextAppearance_StatusBar_EventContent, Color.LTGRAY);
    }

    private static int color(Context context, int style, int fallback) {
        // Reads only textColor from the style resource, so index 0 below is that attribute; the
        // fallback applies when the style does not set it.
        TypedArray values = context.obtainStyledAttributes(style, new int[] {android.R.attr.textColor});
        try {
            return values.getColor(0, fallback);
        } finally {
            // Recycled in finally so the typed array is released even when reading fails.
            values.recycle();
        }
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
