/*
 * Stamps each event with the current wall-clock time and the time elapsed since this handler was
 * created. For example, a handler created at 1000 ms that processes an event at 1500 ms writes
 * seqdt 500.
 */
package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTimeHandler implements IJSONObjectHandler {
    private long startTime;

    public EventTimeHandler() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void process(JSONObject json) throws JSONException {
        long nowMillis = System.currentTimeMillis();
        json.put("evts",nowMillis);
        json.put("seqdt", nowMillis - startTime);
    }
}
