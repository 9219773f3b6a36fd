package com.v1.ralnevan.android.analytics.internal;

import com.v1.ralnevan.android.models.ExposeAsObject;
import com.v1.ralnevan.android.models.ExposeValue;

/**
 * Reported once from the EventReporterSession constructor, with event id "SST".
 */
@ExposeAsObject
public class SessionStartEvent extends SessionBaseEvent {

    @Override
    @ExposeValue(name = "evid")
    public String getEventId() {
        return "SST";
    }

}
