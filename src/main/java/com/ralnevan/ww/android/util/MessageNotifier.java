package com.ralnevan.ww.android.util;

import android.app.Activity;

/**
 * A message shown as an {@link MBToast}, under the name that the settings screen uses.
 */
public final class MessageNotifier {

    private MessageNotifier() {
    }

    public static MBToast create(Activity activity, String message) {
        return MBToast.makeText(activity, message);
    }
}
