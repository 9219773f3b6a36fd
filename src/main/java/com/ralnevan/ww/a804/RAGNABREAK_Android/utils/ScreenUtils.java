package com.ralnevan.ww.a804.RAGNABREAK_Android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFViewRect;

import java.util.HashMap;
import java.util.Iterator;

public class ScreenUtils {
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

    private static DisplayMetrics sDisplayMetrics;
    private static int statusBarHeight;

    /**
     * Initialize ScreenUtils class
     * 
     * @param activity
     *            activity whose display metrics are read
     */
    public static void init(Activity activity) {

        sDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(sDisplayMetrics);

        switch (sDisplayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
                break;
            default:
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
        }
    }

    public static int getScreenWidth() {
        return sDisplayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return sDisplayMetrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Convert WGFViewRects which authored from the size of WVGAPhone to the ones that meets with the
     * size of current screen.
     * 
     * @param rects {@link HashMap} which has a {@link String} as a key name and a {@link WGFViewRect}
     *        instance as a value.
     * @return a {@link HashMap} carries the same key names as {@code rects}' but has new values
     *         responded to the screen size.
     */
    public static HashMap<String, WGFViewRect> convertRectsToScreenSize(HashMap<String, WGFViewRect> rects) {
        HashMap<String, WGFViewRect> newRects = new HashMap<String, WGFViewRect>();
        String key;
        WGFViewRect convertedRect;

        Iterator<String> iterator = rects.keySet().iterator();

        while (iterator.hasNext()) {
            key = iterator.next();

            // ここで再計算した値を取り出す.
            convertedRect = rects.get(key).convertWVGAtoScreenSize();
            newRects.put(key, convertedRect);
        }

        return newRects;
    }
}
