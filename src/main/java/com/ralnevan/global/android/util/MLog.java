package com.ralnevan.global.android.util;

import com.ralnevan.global.android.log.Logger;

/**
 * The SDK's log under the name that the network, social and analytics packages import.
 */
public final class MLog extends Logger {

    /** A note on a server exchange, logged at info level. */
    public static void n(String tag, String message) {
        info(tag, message);
    }
}
