/*
 * Both overloads forward unchanged to CredentialsFactory: the store overload returns a clone of
 * the given store, and the ServerMode overload returns a clone of the SDK's credentials store.
 */
package com.ralnevan.ww.android.network.util;

import com.ralnevan.global.android.ServerMode;

/**
 * {@link CredentialsFactory} under the name that the bank code uses.
 */
public final class CredentialsUtil {

    private CredentialsUtil() {
    }

    public static Credentials createCredentials(Credentials store, String appKey) {
        return CredentialsFactory.create(store, appKey);
    }

    public static Credentials createCredentials(ServerMode serverMode, String appKey) {
        return CredentialsFactory.create(serverMode, appKey);
    }
}
