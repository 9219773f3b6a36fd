/*
 * Holds one platform user read from or written to JSON under the keys id, nickname, thumbnailUrl
 * and hasApp. createFromJson builds an empty user and fills it through readJson, and toJson writes
 * the same four keys back, so a user passed through toJson and then createFromJson keeps its
 * values.
 */
package com.ralnevan.global.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the platform as the social APIs answer it (OpenSocial keys).
 */
public class User {

    protected String id;
    protected String nickname;
    protected String thumbnailUrl;
    protected boolean hasApp;

    public User() {
    }

    /** Reads the user's keys from a people answer; missing keys stay empty. */
    public static User createFromJson(JSONObject json) {
        User user = new User();
        user.readJson(json);
        return user;
    }

    /**
     * Protected so that a subclass can read further keys; a missing or null string key leaves its
     * field null, and a missing hasApp gives false.
     */
    protected void readJson(JSONObject json) {
        id = json.optString("id", null);
        nickname = json.optString("nickname", null);
        thumbnailUrl = json.optString("thumbnailUrl", null);
        hasApp = json.optBoolean("hasApp", false);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("nickname", nickname);
            json.put("thumbnailUrl", thumbnailUrl);
            json.put("hasApp", hasApp);
        } catch (JSONException e) {
            throw new RuntimeException("JSON error while converting user to json", e);
        }
        return json;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * hasApp has no setter, so only readJson changes it.
     */
    public boolean isHasApp() {
        return hasApp;
    }
}
