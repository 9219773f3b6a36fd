/*
 * Base for UI events with source type GC and event class PLUSUI; subclasses supply the event id
 * and payload.
 */
package com.v1.ralnevan.android.analytics.internal;

import com.v1.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

@ExposeAsObject
public abstract class PlusUIEvent implements IAnalyticsEvent {

    @Override
    @ExposeValue(name = "evcl")
    public String getEventClass() {
        return "PLUSUI";
    }

    @Override
    @ExposeValue(name = "srcty")
    public String getSourceType() {
        return "GC";
    }
}
