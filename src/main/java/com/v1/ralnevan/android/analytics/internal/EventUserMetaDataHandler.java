/*
 * Adds the user's numeric id as uid and the gamer tag as plus to each event JSON. Both are fixed
 * when the handler is created.
 */
package com.v1.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class EventUserMetaDataHandler implements IJSONObjectHandler {
    
    private long userId;
    private String gamerTag;

    public EventUserMetaDataHandler(long userId, String gamerTag) {
        this.userId = userId;
        this.gamerTag = gamerTag;
    }

    public void process(JSONObject targetObj) throws JSONException {
        targetObj.put("uid", userId);
        targetObj.put("plus", gamerTag);
    }

}
