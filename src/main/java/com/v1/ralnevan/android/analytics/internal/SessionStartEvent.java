/*
 * Session-start event with id SST, reported automatically when an EventReporterSession is
 * constructed.
 */
package com.v1.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

@ExposeAsObject
public class SessionStartEvent extends SessionBaseEvent {

    @Override
    @ExposeValue(name = "evid")
    public String getEventId() {
        return "SST";
    }

}
