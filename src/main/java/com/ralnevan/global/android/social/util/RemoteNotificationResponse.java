/*
 * Mutable holder for one remote notification: an id, a payload and a published timestamp kept as a
 * raw string. It can be filled through the three-argument constructor, or built empty and filled
 * through setters, so any field may still be null when read.
 */
package com.ralnevan.global.android.social.util;

import com.ralnevan.global.android.data.RemoteNotificationPayload;

public class RemoteNotificationResponse {
    private String id;
    private RemoteNotificationPayload payload;
    /**
     * Stored exactly as given; nothing here parses the timestamp or checks its format.
     */
    private String publishedTimestamp;

    public RemoteNotificationResponse() { }

    public RemoteNotificationResponse(String id, RemoteNotificationPayload payload, String publishedTimestamp) {
        this.id = id;
        this.payload = payload;
        this.publishedTimestamp = publishedTimestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The declared return type is Object even though the field is a RemoteNotificationPayload, so
     * callers must cast to reach payload members.
     */
    public Object getPayload() {
        return payload;
    }

    public void setPayload(RemoteNotificationPayload payload) {
        this.payload = payload;
    }

    public String getPublishedTimestamp() {
        return publishedTimestamp;
    }

    public void setPublishedTimestamp(String publishedTimestamp) {
        this.publishedTimestamp = publishedTimestamp;
    }
}
