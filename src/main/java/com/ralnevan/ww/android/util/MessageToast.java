package com.ralnevan.ww.android.util;

import android.content.Context;

/**
 * A message shown as an {@link MBToast}, under the name that the bank screen uses.
 */
public final class MessageToast {

    private MessageToast() {
    }

    public static MBToast create(Context context, String message) {
        return MBToast.makeText(context, message);
    }
}
