/*
 * Base for events reported with source type PC and event class PLUS; subclasses supply the event
 * id and payload.
 */
package com.v1.ralnevan.android.analytics.internal;

import com.v1.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

@ExposeAsObject
public abstract class PlusEvent implements IAnalyticsEvent {

    @Override
    @ExposeValue(name = "srcty")
    public String getSourceType() {
        return "PC";
    }

    @Override
    @ExposeValue(name = "evcl")
    public String getEventClass() {
        return "PLUS";
    }
}
