/*
 * Holds the result of a login and carries it between components as one JSON string in a Parcel.
 * writeToParcel builds a JSON object with the keys user, userId, messages and facebook from each
 * nested object's own JSON method. CREATOR parses the same keys back, so a new field must be added
 * to both. The fields are public and mutable, and messages starts as an empty list, not null.
 */
package com.ralnevan.us.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What a login answer gives: the user, the platform's system messages and the linked Facebook
 * account, if any. It travels in Intents as JSON.
 */
public class SessionData implements Parcelable {

    public MBUUser user;
    public String userId;
    public List<SystemMessage> messages = new ArrayList<SystemMessage>();
    public FacebookData facebookData;

    /** The Facebook account that the login answer says is linked to the user. */
    public static class FacebookData {
        public String id;
        public String accessToken;

        /**
         * Absent keys leave the fields null. toJson writes the same id and access_token keys, so a
         * trip through the parcel keeps both values.
         */
        public static FacebookData fromJson(JSONObject json) {
            FacebookData data = new FacebookData();
            data.id = json.optString("id", null);
            data.accessToken = json.optString("access_token", null);
            return data;
        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("access_token", accessToken);
        }
    }

    public SessionData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            JSONObject json = new JSONObject();
            // Putting null removes the key in org.json, so optJSONObject on the reading side finds
            // nothing and restores a null user or account.
            json.put("user", user == null ? null : user.toJson());
            json.put("userId", userId);
            JSONArray list = new JSONArray();
            // The loop needs messages to be non-null; an empty list writes an empty array.
            for (SystemMessage message : messages) {
                list.put(message.toJSON());
            }
            json.put("messages", list);
            json.put("facebook", facebookData == null ? null : facebookData.toJson());
            dest.writeString(json.toString());
        } catch (JSONException e) {
            throw new RuntimeException("JSON error while writing session data", e);
        }
    }

    public static final Parcelable.Creator<SessionData> CREATOR = new Parcelable.Creator<SessionData>() {
        @Override
        public SessionData createFromParcel(Parcel source) {
            try {
                JSONObject json = new JSONObject(source.readString());
                SessionData data = new SessionData();
                JSONObject user = json.optJSONObject("user");
                data.user = user == null ? null : MBUUser.createFromJson(user);
                data.userId = json.optString("userId", null);
                // Unlike the optional keys, messages is required: getJSONArray throws
                // JSONException when the key is absent, and that surfaces as
                // IllegalStateException.
                JSONArray list = json.getJSONArray("messages");
                for (int i = 0; i < list.length(); i++) {
                    data.messages.add(SystemMessage.fromJSON(list.getJSONObject(i)));
                }
                JSONObject facebook = json.optJSONObject("facebook");
                data.facebookData = facebook == null ? null : FacebookData.fromJson(facebook);
                return data;
            } catch (JSONException e) {
                throw new IllegalStateException("Unreadable session data in parcel", e);
            }
        }

        @Override
        public SessionData[] newArray(int size) {
            return new SessionData[size];
        }
    };
}
