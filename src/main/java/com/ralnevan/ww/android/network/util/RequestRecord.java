package com.ralnevan.ww.android.network.util;

import com.ralnevan.ww.android.network.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request kept in the retry store: its row id, priority (lower goes first), type and the request
 * itself, which the store keeps as JSON.
 */
public class RequestRecord {

    private int id;
    private final int priority;
    private final String type;
    private final HttpRequest payload;

    public RequestRecord(int id, int priority, String type, HttpRequest payload) {
        this.id = id;
        this.priority = priority;
        this.type = type;
        this.payload = payload;
    }

    /** A record read back from the store, with the request as it was kept. */
    public RequestRecord(int id, int priority, String type, String payloadJson) {
        this(id, priority, type, parse(payloadJson));
    }

    private static HttpRequest parse(String json) {
        try {
            return HttpRequest.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unreadable stored request: " + json, e);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPriority() {
        return priority;
    }

    public String getType() {
        return type;
    }

    public HttpRequest getPayload() {
        return payload;
    }

    public String getSerializedPayload() {
        try {
            return payload.toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException("Request cannot be kept", e);
        }
    }
}
