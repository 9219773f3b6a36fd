/*
 * The receiver of the two broadcasts of Google's C2DM push service. A REGISTRATION broadcast
 * carries the device's registration id, which it keeps and which the SDK then sends to its server;
 * a RECEIVE broadcast carries a push message, which it hands on to NotificationEmitter. The service
 * that registers the device and sends the broadcasts is Google's, outside the app.
 */
package com.ralnevan.global.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBaseReceiver extends BroadcastReceiver {

    private static final String PREFERENCES = "com.google.android.c2dm";
    private static final String REGISTRATION_ID = "dm_registration";

    /** The registration id that the push service gave this device, or "" before registration. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            if (registrationId != null) {
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString(REGISTRATION_ID, registrationId).commit();
                C2DMReceiver.registerDeviceToken(context);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            NotificationReceiver receiver = new NotificationEmitter();
            receiver.onNotificationReceived(context, intent, System.currentTimeMillis());
        }
    }
}
