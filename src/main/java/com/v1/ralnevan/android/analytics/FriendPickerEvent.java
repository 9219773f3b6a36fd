/*
 * UI analytics event carrying a caller-supplied event id and the number of friends picked. Both
 * values are exposed under the annotated names, evid and evpl.numFriendsPicked.
 */
package com.v1.ralnevan.android.analytics;

import com.v1.ralnevan.android.analytics.internal.PlusUIEvent;
import com.ralnevan.global.android.models.ExposeValue;

public class FriendPickerEvent extends PlusUIEvent {

    @ExposeValue(name="evpl.numFriendsPicked")
    public final int numFriendsPicked;
    
    @ExposeValue(name="evid")
    public final String evid;

    /**
     * The single-argument form records zero friends picked.
     */
    public FriendPickerEvent(String id) {
        this.evid = id;
        this.numFriendsPicked = 0;
    }
    
    public FriendPickerEvent(String id, int numPicked) {
        this.evid = id;
        this.numFriendsPicked = numPicked;
    }
    
    public Payload getEventPayload() {
        return new Payload() {
        };
    }

    @Override
    public String getEventId() {
        return this.evid;
    }
}
