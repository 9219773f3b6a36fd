/*
 * Revenue event whose ID, fixed class and source values, and optional JSON payload are public
 * annotated fields exposed under short keys. The getters return the same ID and constants.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

import org.json.JSONObject;

/**
 * Base class for revenue relevant analytics events.
 */
@ExposeAsObject
public class RevenueEvent implements IAnalyticsEvent {
    @ExposeValue(name="evid")
    public String evid;

    @ExposeValue(name="evcl")
    public final String evcl = "REV";

    @ExposeValue(name="srcty")
    public final String scrty = "PC";

    /**
     * Stays null when the one-argument constructor is used.
     */
    @ExposeValue(name="evpl")
    public JSONObject evpl;

    public RevenueEvent(String evid) {
        this.evid = evid;
    }

    public RevenueEvent(String evid, JSONObject evpl) {
        this.evid = evid;
        this.evpl = evpl;
    }

    private class EmptyEvent  implements Payload {}

    // Payload carries no values of its own.
    @Override
    public IAnalyticsEvent.Payload getEventPayload() {
        // Returns a new empty payload on each call; any payload data travels in the evpl field.
        return new EmptyEvent();
    }

    @Override
    public String getEventId() {
        return evid;
    }

    @Override
    public String getEventClass() {
        return "REV";
    }

    @Override
    public String getSourceType() {
        return "PC";
    }
}
