/*
 * Builds a User from a people-API JSON object by reading the id, nickname, thumbnail URL and
 * about-me keys through the Field enum's key strings. Only the nickname can be changed after that.
 */
package com.v1.ralnevan.android.social;

import org.json.JSONObject;

/** A platform user as the people API answers it. */
public class User {

    /** The fields that the people API can be asked for, under their request keys. */
    public enum Field {
        /**
         * Each key is both the JSON name that createFromJson reads and the name used to ask the
         * API for that field.
         */
        ID("id"), NICKNAME("nickname"), THUMBNAIL_URL("thumbnailUrl"), ABOUT_ME("aboutMe"), HAS_APP("hasApp");

        private final String key;

        Field(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private String id;
    private String nickname;
    private String thumbnailUrl;
    private String aboutMe;

    public static User createFromJson(JSONObject json) {
        User user = new User();
        // optString with a null fallback makes a missing key give null rather than "", so a getter
        // returns null for a field the answer left out.
        user.id = json.optString(Field.ID.getKey(), null);
        user.nickname = json.optString(Field.NICKNAME.getKey(), null);
        user.thumbnailUrl = json.optString(Field.THUMBNAIL_URL.getKey(), null);
        user.aboutMe = json.optString(Field.ABOUT_ME.getKey(), null);
        return user;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * The nickname is the only field with a setter; the others are fixed once createFromJson
     * returns.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAboutMe() {
        return aboutMe;
    }
}
