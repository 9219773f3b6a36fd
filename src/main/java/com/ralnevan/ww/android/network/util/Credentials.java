package com.ralnevan.ww.android.network.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's consumer key and secret and the tokens that a login gives: the OAuth 1 token and
 * secret, the OAuth 2 token and the auth token that logs in again later. A token reads as "" until
 * it is set, so that it can be encoded into a signature before login.
 */
public class Credentials implements Serializable, Parcelable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String consumerKey = "";
    private String consumerSecret = "";
    private String oauthToken = "";
    private String oauthTokenSecret = "";
    private String oauth2Token = "";
    private String authToken = "";

    public Credentials() {
    }

    public Credentials(String consumerKey, String consumerSecret) {
        this.consumerKey = nonNull(consumerKey);
        this.consumerSecret = nonNull(consumerSecret);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** Takes the tokens that a login answer carries; a token the answer lacks is left as it was. */
    public void setFromJSON(JSONObject json) throws JSONException {
        oauthToken = json.optString("oauth_token", oauthToken);
        oauthTokenSecret = json.optString("oauth_token_secret", oauthTokenSecret);
        oauth2Token = json.optString("oauth2_token", oauth2Token);
        authToken = json.optString("auth_token", authToken);
    }

    public void clearTokens() {
        oauthToken = "";
        oauthTokenSecret = "";
        oauth2Token = "";
        authToken = "";
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getOAuthToken() {
        return oauthToken;
    }

    public String getOAuthTokenSecret() {
        return oauthTokenSecret;
    }

    public String getOAuth2Token() {
        return oauth2Token;
    }

    public boolean hasAuth_Token() {
        return authToken.length() > 0;
    }

    public String getAuth_token() {
        return authToken;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {consumerKey, consumerSecret, oauthToken, oauthTokenSecret, oauth2Token,
                authToken});
    }

    public static final Parcelable.Creator<Credentials> CREATOR = new Parcelable.Creator<Credentials>() {
        @Override
        public Credentials createFromParcel(Parcel source) {
            String[] values = source.createStringArray();
            Credentials cred = new Credentials(values[0], values[1]);
            cred.oauthToken = values[2];
            cred.oauthTokenSecret = values[3];
            cred.oauth2Token = values[4];
            cred.authToken = values[5];
            return cred;
        }

        @Override
        public Credentials[] newArray(int size) {
            return new Credentials[size];
        }
    };
}
