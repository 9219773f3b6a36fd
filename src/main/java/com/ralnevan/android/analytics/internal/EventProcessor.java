package com.ralnevan.android.analytics.internal;

import org.json.JSONObject;

/**
 * A rule that an event must pass before it is sent; it throws to refuse the event.
 */
public interface EventProcessor {
    void validate(JSONObject event) throws Exception;
}
