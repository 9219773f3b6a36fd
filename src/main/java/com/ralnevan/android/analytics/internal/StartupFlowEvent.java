/*
 * Startup-flow event whose ID is chosen by the caller. It can carry an error message exposed under
 * the dotted key evpl.error; its payload object is empty.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeValue;

/**
 * Startup flow events are events about the initialization of Ralnevan related components.
 */
public class StartupFlowEvent extends PlusEvent {

    /**
     * Not annotated itself; its value is exposed only through getEventId.
     */
    String eventId;
    
    @ExposeValue(name = "evpl.error")
    public final String error;

    public StartupFlowEvent(String eventId) {
        this.eventId = eventId;
        // Without an error argument, the error field stays null.
        this.error = null;
    }
    
    public StartupFlowEvent(String eventId, String error) {
        this.eventId = eventId;
        this.error = error;
    }

    @Override
    @ExposeValue(name = "evid")
    public String getEventId() {
        return eventId;
    }

    @Override
    public IAnalyticsEvent.Payload getEventPayload() {
        return new EmptyEvent();
    }

    private class EmptyEvent implements Payload {
    }

}
