package com.ralnevan.ww.android.network.util;

/**
 * {@link CredentialsFactory} under the name that the Facebook session uses.
 */
public final class CredentialsHelper {

    private CredentialsHelper() {
    }

    public static Credentials createAppCredentials(Credentials serverConfig, String appKey) {
        return CredentialsFactory.create(serverConfig, appKey);
    }
}
