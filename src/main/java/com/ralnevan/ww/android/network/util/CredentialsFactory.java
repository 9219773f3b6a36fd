package com.ralnevan.ww.android.network.util;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerMode;

/**
 * Builds the credentials that a request for the app is signed with: a copy of the SDK's
 * credentials (the app's consumer key and secret and the tokens of the current login), so that a
 * client can change its copy without touching the SDK's. {@link CredentialsUtil},
 * {@link CredentialsHelper} and {@link RequestUtil#buildCredentials} build them here.
 */
public final class CredentialsFactory {

    private CredentialsFactory() {
    }

    /** A copy of the credentials kept in the given store, for the app. */
    public static Credentials create(Credentials store, String appKey) {
        return (Credentials) store.clone();
    }

    /** A copy of the SDK's credentials for the app on the given servers. */
    public static Credentials create(ServerMode serverMode, String appKey) {
        return create(Ralnevan.__private.getCredentialsStore(), appKey);
    }
}
