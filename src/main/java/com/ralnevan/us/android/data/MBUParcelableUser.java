/*
 * Extends the user with two extra thumbnail URLs that travel in the same JSON that the parent
 * reads, writes and parcels. readJson and toJson each let the parent handle its keys first and
 * then handle the two extra keys. The inherited writeToParcel calls toJson, so a parcel written
 * from this type carries both URLs. This type's own CREATOR rebuilds it through fromJson, so the
 * result stays this subclass and not a plain MBUUser.
 */
package com.ralnevan.us.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the profile panel receives it, with the pictures to fall back on when the thumbnail
 * is missing.
 */
public class MBUParcelableUser extends MBUUser {

    private String alternateThumbnailUrl;
    private String fallbackThumbnailUrl;

    public static MBUParcelableUser fromJson(JSONObject json) {
        MBUParcelableUser user = new MBUParcelableUser();
        user.readJson(json);
        return user;
    }

    @Override
    protected void readJson(JSONObject json) {
        super.readJson(json);
        // A missing key leaves the field null rather than throwing.
        alternateThumbnailUrl = json.optString("alternateThumbnailUrl", null);
        fallbackThumbnailUrl = json.optString("fallbackThumbnailUrl", null);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // org.json removes a key when its value is null, so a null URL is absent from the
            // output and reads back as null.
            json.put("alternateThumbnailUrl", alternateThumbnailUrl);
            json.put("fallbackThumbnailUrl", fallbackThumbnailUrl);
        } catch (JSONException e) {
            throw new RuntimeException("JSON error while converting user to json", e);
        }
        return json;
    }

    public String getAlternateThumbnailUrl() {
        return alternateThumbnailUrl;
    }

    public String getFallbackThumbnailUrl() {
        return fallbackThumbnailUrl;
    }

    public static final Parcelable.Creator<MBUParcelableUser> CREATOR = new Parcelable.Creator<MBUParcelableUser>() {
        @Override
        public MBUParcelableUser createFromParcel(Parcel source) {
            try {
                return fromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException("Unreadable user in parcel", e);
            }
        }

        @Override
        public MBUParcelableUser[] newArray(int size) {
            return new MBUParcelableUser[size];
        }
    };
}
