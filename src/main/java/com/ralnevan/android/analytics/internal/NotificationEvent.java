package com.ralnevan.android.analytics.internal;

import org.json.JSONObject;

/**
 * A tap on a push notification, with the notification's message.
 */
public class NotificationEvent extends AnalyticsEvent {

    public NotificationEvent(JSONObject message) {
        super("NOTIFICATIONOPEN", message);
    }
}
