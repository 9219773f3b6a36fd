/*
 * Holds a friend's id, name and picture from a query answer and turns them back into JSON.
 */
package com.ralnevan.global.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook friend as the friends query answers it.
 */
public class FacebookUser {

    private String uid;
    private String name;
    private String picture;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when given a null value, so a field that
            // was never set is left out of the JSON.
            json.put("uid", uid);
            json.put("name", name);
            json.put("picture", picture);
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, so callers of toJson need no handler.
            throw new RuntimeException("JSON error while converting Facebook user to json", e);
        }
        return json;
    }
}
