/*
 * UI analytics event describing a move from one screen to another by a button. The three values
 * are exposed under evpl-prefixed keys, and the event id is always NAV.
 */
package com.v1.ralnevan.android.analytics;

import com.v1.ralnevan.android.analytics.internal.PlusUIEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.ExposeValue;

@ExposeAsObject
public class NavigationEvent extends PlusUIEvent {
    
    @ExposeValue(name = "evpl.fro")
    public final String from;
    
    @ExposeValue(name = "evpl.to")
    public final String to;
    
    @ExposeValue(name = "evpl.btnid")
    public final String btnid;

    public NavigationEvent(String from, String to, String btnid) {
        this.from = from;
        this.to = to;
        this.btnid = btnid;
    }
    
    @ExposeValue(name = "evid")
    public   String getEventId(){
        return "NAV";
    }
    
    /**
     * The returned payload object has no members of its own.
     */
    @Override
    public Payload getEventPayload() {
        return new Payload() {
            
        };
    }

}
