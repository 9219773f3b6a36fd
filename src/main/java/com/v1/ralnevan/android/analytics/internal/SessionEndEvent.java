/*
 * Session-end event with id SFN, which a session reports as it starts closing.
 */
package com.v1.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.ExposeValue;

public class SessionEndEvent extends SessionBaseEvent {
    @Override
    @ExposeValue(name = "evid")
    public String getEventId() {
        return "SFN";
    }
}
