package com.ralnevan.ww.android.network.util;

import com.ralnevan.global.android.Ralnevan;

/**
 * The set-ups of the user requests: which URL a client sends below and what it signs with.
 */
public final class RequestConfigs {

    private RequestConfigs() {
    }

    /** A base URL with the credentials or the OAuth 2 token to send there. */
    public static final class RequestConfig {
        private final String baseURL;
        private final Credentials credentials;
        private final String oauth2Token;

        RequestConfig(String baseURL, Credentials credentials, String oauth2Token) {
            this.baseURL = baseURL;
            this.credentials = credentials;
            this.oauth2Token = oauth2Token;
        }

        public String getBaseURL() {
            return baseURL;
        }

        /** Null when the config only carries an OAuth 2 token. */
        public Credentials getCredentials() {
            return credentials;
        }

        /** Null when the config signs with its credentials. */
        public String getOAuth2Token() {
            return oauth2Token;
        }
    }

    /** The platform's users, signed with the app's consumer key and secret alone. */
    public static RequestConfig userConfig(String consumerKey, String consumerSecret) {
        return new RequestConfig(
                RalnevanRequestHelper.getUpdateUserUrl(Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey()),
                new Credentials(consumerKey, consumerSecret), null);
    }

    /** The updates of the app's user that the access token belongs to. */
    public static RequestConfig userUpdatesConfig(String appId, String accessToken) {
        return new RequestConfig(
                RalnevanRequestHelper.getUpdateUserUrl(Ralnevan.getInstance().getBootServer(), appId) + "/updates",
                null, accessToken);
    }
}
