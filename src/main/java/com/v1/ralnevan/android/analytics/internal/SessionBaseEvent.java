/*
 * Base for session events. It captures the device model, Android release and default language at
 * construction and returns an empty payload.
 */
package com.v1.ralnevan.android.analytics.internal;

import android.os.Build;

import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

import java.util.Locale;

@ExposeAsObject
public abstract class SessionBaseEvent extends PlusEvent {

    @ExposeValue(name = "hwty")
    public final String deviceName;
    
    @ExposeValue(name = "hwrev")
    public final String platformHardware;
    
    @ExposeValue(name = "osrev")
    public final String osVersion;
    
    @ExposeValue(name = "lang")
    public final String lang;
    
    public SessionBaseEvent() {
        deviceName = Build.MODEL ;
        // The hardware revision is always an empty string.
        platformHardware = "";
        osVersion = "Android " + Build.VERSION.RELEASE;
        // The language code alone, for example "en", without the country.
        lang = Locale.getDefault().getLanguage();
    }
    
    public Payload getEventPayload() {
        return new Payload() {
            
        };
    }
}
