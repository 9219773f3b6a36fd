/*
 * Contract every analytics event meets: four getters whose values are exposed under the short keys
 * srcty, evcl, evid and evpl, with the payload exposed as a nested object.
 */
package com.v1.ralnevan.android.analytics;

import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

@ExposeAsObject
public interface IAnalyticsEvent {

    @ExposeValue(name = "srcty")
    public String getSourceType();
    
    @ExposeValue(name = "evcl")
    public String getEventClass();
    
    @ExposeValue(name = "evid")
    public String getEventId();
    
    @ExposeValue(name = "evpl")
    public Payload getEventPayload();
    
    @ExposeAsObject
    public static interface Payload {
        
    }
}
