/*
 * Supplies fixed source-type and event-class values, exposed under the keys srcty and evcl, to
 * events that extend it. Subclasses provide the event ID and the payload.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

/**
 * Base class for ralnevan games' events.
 */
@ExposeAsObject
public abstract class PlusEvent implements IAnalyticsEvent {
    @Override
    @ExposeValue(name="srcty")
    public String getSourceType() { return "PC"; }

    @Override
    @ExposeValue(name="evcl")
    public String getEventClass() { return "PLUS"; }
}
