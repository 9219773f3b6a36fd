/*
 * Adds device descriptors to the fields inherited from PlusEvent: the device model, an empty
 * hardware revision, the OS release prefixed with "Android", and the default locale's language.
 * Its payload object is empty.
 */
package com.ralnevan.android.analytics.internal;

import android.os.Build;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

import java.util.Locale;

@ExposeAsObject
public abstract class SessionBaseEvent extends PlusEvent {
    @ExposeValue(name="hwty")
    public final String deviceName = Build.MODEL;

    @ExposeValue(name="hwrev")
    public final String platformHardware = "";

    @ExposeValue(name="osrev")
    public final String osVersion = "Android "+ Build.VERSION.RELEASE;

    /**
     * Read when each event is constructed, so a change of locale affects only events created
     * later.
     */
    @ExposeValue(name="lang")
    public final String lang = Locale.getDefault().getLanguage();

    @Override
    public IAnalyticsEvent.Payload getEventPayload() {
        return new EmptyEvent();
    }

    private class EmptyEvent implements Payload {}
}
