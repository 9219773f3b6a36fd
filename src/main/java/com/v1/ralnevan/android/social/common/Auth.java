/*
 * Forwards token authorization to USCommonAuthImpl, passing the access token and the caller's
 * callback through unchanged, so the outcome arrives as a string on success or as an Error.
 */
package com.v1.ralnevan.android.social.common;

import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.us.USCommonAuthImpl;

public final class Auth {
    private static final String TAG = "Auth";
    private static final String NAMESPACE = "Social.Common.Auth";

    public interface OnAuthorizeTokenComplete {
        public void onSuccess(String result);
        public void onError(Error error);
    }

    public static void authorizeToken(String accessToken,
                                      OnAuthorizeTokenComplete onComplete) {
        USCommonAuthImpl.authorizeToken(accessToken, onComplete);
    }

}
