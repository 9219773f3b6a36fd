/*
 * Session-start event with the fixed ID "SST" that carries the device fields of SessionBaseEvent.
 * EventReporterSession reports one when each session is created.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

@ExposeAsObject
public class SessionStartEvent extends SessionBaseEvent {

    public SessionStartEvent() {
        super();
    }

    @Override
    @ExposeValue(name="evid")
    public String getEventId() {
        return "SST";
    }
}
