/*
 * Turns a notification launch or a redelivered intent into an analytics event. When the intent
 * carries a bundle under "__ralnevan_intent", every entry of that bundle is copied into a JSON
 * object. An "alert" value is filled in if it is missing, a "pcid" is taken from the nested
 * payload, and the result is reported as a NotificationEvent through the global event reporter.
 * onCreate sends the launching intent down the same onNewIntent path, and a listener built with an
 * emitter removes itself after its first intent.
 */
package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.NotificationEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public final class NotificationLifeCycleListener extends ActivityLifeCycleListener {
    /**
     * Source the listener removes itself from. It is null when the no-argument constructor is
     * used, and then the listener stays registered and handles every later intent.
     */
    private ActivityLifeCycleEmitter emitter;

    public NotificationLifeCycleListener() {}

    public NotificationLifeCycleListener(ActivityLifeCycleEmitter emitter) {
        super();
        this.emitter = emitter;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        // Feeds the launching intent into onNewIntent, so a notification that starts the activity
        // is reported the same way as one delivered to an activity that is already running.
        onNewIntent(activity.getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.hasExtra("__ralnevan_intent")) {
                Bundle notificationBundle = intent.getBundleExtra("__ralnevan_intent");
                JSONObject messageObj = new JSONObject();

                // inner bundle
                Set<String> innerCustomDataSet = notificationBundle.keySet();
                for (String innerCustomDataKey : innerCustomDataSet) {
                    Object innerCustomDataValue = notificationBundle.get(innerCustomDataKey);
                    try {
                        // A value that JSONObject rejects is logged and skipped, and the remaining
                        // keys are still copied.
                        messageObj.put(innerCustomDataKey, innerCustomDataValue);
                    } catch (JSONException e) {
                        Logger.logException("NotificationActivityShard","Received JSONException", e);
                    }
                }
                try {
                    // "alert" is chosen in this order: the bundle's own "alert", then its
                    // "message", then "aps.alert" inside the payload. Example: a bundle holding
                    // only "message"="hi" ends with "alert"="hi", and the aps value is never
                    // consulted.
                    if (!messageObj.has("alert") && messageObj.has("message")) {
                        // fall back to the message key when there is no alert key
                        messageObj.put("alert", messageObj.get("message"));
                    }
                    // aps payload
                    if (notificationBundle.containsKey("payload")) {
                        // The payload is a JSON string, and its "aps" value is read as a string
                        // and parsed again. Any JSONException here stops the remaining lookups,
                        // but the event below is still reported with whatever was gathered.
                        JSONObject payloadJsonObject = new JSONObject(notificationBundle.getString("payload"));
                        if (payloadJsonObject.has("aps")) {
                            JSONObject apnsJsonObject = new JSONObject(payloadJsonObject.getString("aps"));
                            if (!messageObj.has("alert") && apnsJsonObject.has("alert")) {
                                messageObj.put("alert", apnsJsonObject.get("alert"));
                            }
                        }
                        // pcid
                        if (!messageObj.has("pcid") && payloadJsonObject.has("pcid")) {
                            messageObj.put("pcid", payloadJsonObject.get("pcid"));
                        }
                    }

                } catch (JSONException e) {
                    Logger.logException("NotificationActivityShard","Received JSONException", e);
                }

                try {
                    if (Ralnevan.__private.getEventReporter() != null) {
                        // Reporting is skipped when no reporter is set, and a failed report is
                        // only logged.
                        Ralnevan.__private.getEventReporter().report(new NotificationEvent(messageObj));
                    }
                } catch (IEventReporter.EventReportException e) {
                    Logger.logException("NotificationActivityShard","Received EventReportException", e);
                }


            }
        }

        if (emitter != null) {
            // Runs for every intent, including a null one or one without the notification extra,
            // so a single intent is enough to end this listener's registration.
            emitter.removeListener(this);
        }
    }
}
