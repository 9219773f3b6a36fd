package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invitation that a user sent: how ("kind"), by whom ("uid") and with which campaign code.
 */
public class InviteEvent extends AnalyticsEvent {

    public InviteEvent(String kind, String userId, String code) {
        super("INVITE");
        try {
            payload = new JSONObject().put("kind", kind).put("uid", userId).put("code", code);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
