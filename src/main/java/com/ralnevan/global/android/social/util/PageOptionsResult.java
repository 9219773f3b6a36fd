package com.ralnevan.global.android.social.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A page of a list as the OpenSocial APIs answer it: the entries under "entry", the total under
 * "totalResults", the first index under "startIndex" and the page size under "itemsPerPage".
 */
public class PageOptionsResult {

    private JSONArray entry = new JSONArray();
    private int total;
    private int start;
    private int count;

    public PageOptionsResult() {
    }

    /** Reads a paged answer; an object without an "entry" array is not one and throws. */
    public PageOptionsResult(JSONObject json) throws JSONException {
        entry = json.getJSONArray("entry");
        total = json.optInt("totalResults", entry.length());
        start = json.optInt("startIndex", 0);
        count = json.optInt("itemsPerPage", entry.length());
    }

    /** A page that holds just the given entries. */
    public PageOptionsResult(List<PageOptionsEntry> entries) {
        for (PageOptionsEntry e : entries) {
            entry.put(e.getJson());
        }
        total = entries.size();
        count = entries.size();
    }

    public JSONArray getEntry() {
        return entry;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
