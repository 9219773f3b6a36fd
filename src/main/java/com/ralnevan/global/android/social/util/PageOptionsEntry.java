/*
 * Wraps one JSON entry of a paged answer and refuses null with a JSONException, so getJson never
 * returns null.
 */
package com.ralnevan.global.android.social.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a paged answer.
 */
public class PageOptionsEntry {

    private final JSONObject json;

    public PageOptionsEntry(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("No entry");
        }
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
