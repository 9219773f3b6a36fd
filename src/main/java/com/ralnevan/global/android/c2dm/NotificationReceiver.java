package com.ralnevan.global.android.c2dm;

import android.content.Context;
import android.content.Intent;

/**
 * Takes a push message that the C2DM receiver got: startTime is when it arrived, which bounds the
 * time spent on it.
 */
public interface NotificationReceiver {
    void onNotificationReceived(Context context, Intent intent, long startTime);
}
