package com.ralnevan.ww.android.util;

import android.content.Context;

/**
 * {@link MBToast} under the name that the friend picker uses.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static MBToast makeText(Context context, int resId) {
        return MBToast.makeText(context, resId);
    }

    public static MBToast makeText(Context context, String text) {
        return MBToast.makeText(context, text);
    }
}
