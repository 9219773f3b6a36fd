package com.ralnevan.us.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.global.android.data.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform user with the profile that login and the profile screens use. Its JSON keys are the
 * {@link Field} keys and the profile keys below; it travels in Intents as that JSON.
 */
public class MBUUser extends User implements Parcelable {

    /** The keys that the people APIs answer, as the "fields" parameter names them. */
    public enum Field {
        ID("id"),
        USER_ID("user_id"),
        NICKNAME("nickname"),
        HAS_APP("hasApp"),
        THUMBNAIL_URL("thumbnailUrl"),
        DISPLAY_NAME("displayName"),
        AGE_RESTRICTED("ageRestricted"),
        AGE("age");

        private final String key;

        Field(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private String displayName;
    private String gamertag;
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String aboutMe;
    private String badgeId;
    private String birthday;
    private boolean optIn;
    private boolean ageRestricted;
    private int age;

    public MBUUser() {
    }

    public static MBUUser createFromJson(JSONObject json) {
        MBUUser user = new MBUUser();
        user.readJson(json);
        return user;
    }

    @Override
    protected void readJson(JSONObject json) {
        super.readJson(json);
        if (id == null) {
            id = json.optString(Field.USER_ID.getKey(), null);
        }
        displayName = json.optString(Field.DISPLAY_NAME.getKey(), null);
        ageRestricted = json.optBoolean(Field.AGE_RESTRICTED.getKey(), false);
        age = json.optInt(Field.AGE.getKey(), 0);
        gamertag = json.optString("gamertag", null);
        email = json.optString("email", null);
        firstName = json.optString("firstName", null);
        lastName = json.optString("lastName", null);
        aboutMe = json.optString("aboutMe", null);
        badgeId = json.optString("badgeId", null);
        birthday = json.optString("birthday", null);
        optIn = json.optBoolean("optIn", false);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put(Field.DISPLAY_NAME.getKey(), displayName);
            json.put(Field.AGE_RESTRICTED.getKey(), ageRestricted);
            json.put(Field.AGE.getKey(), age);
            json.put("gamertag", gamertag);
            json.put("email", email);
            json.put("firstName", firstName);
            json.put("lastName", lastName);
            json.put("aboutMe", aboutMe);
            json.put("badgeId", badgeId);
            json.put("birthday", birthday);
            json.put("optIn", optIn);
        } catch (JSONException e) {
            throw new RuntimeException("JSON error while converting user to json", e);
        }
        return json;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The gamer name; a user made from a display name alone (as a Facebook registration makes it) goes by that name. */
    public String getGamertag() {
        return gamertag != null ? gamertag : displayName;
    }

    public void setGamertag(String gamertag) {
        this.gamertag = gamertag;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Only set on a user being registered; never read from an answer. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /** Whether the user takes the game news mails. */
    public boolean isOptIn() {
        return optIn;
    }

    public void setOptIn(boolean optIn) {
        this.optIn = optIn;
    }

    /** The same news opt-in under the name that the settings screen uses. */
    public boolean isGameNewsOptIn() {
        return optIn;
    }

    public void setGameNewsOptIn(boolean optIn) {
        this.optIn = optIn;
    }

    /** The same news opt-in under the name that a social registration uses. */
    public void setEmailOptIn(boolean optIn) {
        this.optIn = optIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<MBUUser> CREATOR = new Parcelable.Creator<MBUUser>() {
        @Override
        public MBUUser createFromParcel(Parcel source) {
            try {
                return createFromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException("Unreadable user in parcel", e);
            }
        }

        @Override
        public MBUUser[] newArray(int size) {
            return new MBUUser[size];
        }
    };
}
