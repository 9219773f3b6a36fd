package com.ralnevan.us.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from the platform that arrives with the login answer.
 */
public class SystemMessage extends Message {

    String id = "";

    public static SystemMessage fromJSON(JSONObject json) {
        SystemMessage message = new SystemMessage();
        // Missing keys become empty strings rather than an exception.
        message.id = json.optString("id", "");
        message.title = json.optString("title", "");
        message.text = json.optString("text", "");
        return message;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("text", text);
        } catch (JSONException e) {
            throw new RuntimeException("JSON error while converting " + " message to json", e);
        }
        return json;
    }

    public String getId() {
        return id;
    }
}
