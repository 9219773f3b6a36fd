/*
 * Builds an event from an id and an optional JSON payload. Every constructor ends in the
 * two-argument one. The count constructor then replaces the null payload with a single-key object,
 * so a count of 3 gives {"count":3}. The id getter and the payload field carry the annotations
 * that name them "evid" and "evpl".
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the SDK's own screens and flows: its id, and its data under "evpl".
 */
@ExposeAsObject
public class AnalyticsEvent extends PlusEvent {

    private final String eventId;

    @ExposeValue(name = "evpl")
    protected JSONObject payload;

    public AnalyticsEvent(String eventId) {
        // The cast picks the JSONObject constructor over the int one; the payload stays null.
        this(eventId, (JSONObject) null);
    }

    /** An event that carries a count under "evpl.count". */
    public AnalyticsEvent(String eventId, int count) {
        this(eventId, (JSONObject) null);
        try {
            payload = new JSONObject().put("count", count);
        } catch (JSONException e) {
            // Rethrown unchecked, so the constructor needs no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    public AnalyticsEvent(String eventId, JSONObject payload) {
        this.eventId = eventId;
        this.payload = payload;
    }

    @Override
    @ExposeValue(name = "evid")
    public String getEventId() {
        return eventId;
    }

    @Override
    public IAnalyticsEvent.Payload getEventPayload() {
        // A new, empty payload object on each call; the event's data travels in the "evpl" field.
        return new IAnalyticsEvent.Payload() {
        };
    }
}
