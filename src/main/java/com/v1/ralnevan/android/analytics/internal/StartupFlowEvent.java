/*
 * Analytics event holding an event id and an optional error string, both exposed through
 * ExposeValue as "evid" and "evpl.error". getEventPayload always returns a new Payload with no
 * members of its own.
 */
package com.v1.ralnevan.android.analytics.internal;

import com.v1.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeValue;

public class StartupFlowEvent extends PlusEvent {


    String eventId;

    @Override
    @ExposeValue(name = "evid")
    public String getEventId() {
            return eventId;
    }
    @Override
    public IAnalyticsEvent.Payload getEventPayload() {
        return new IAnalyticsEvent.Payload() {};
    }

    /**
     * The error value is null when only an id is given.
     */
    public StartupFlowEvent(String eventId) {
        this.eventId = eventId;
        this.error = null;
    }

    @ExposeValue(name = "evpl.error")
    public final String error;

    public StartupFlowEvent(String eventId, String error) {
        this.eventId = eventId;
        this.error = error;
    }

}
