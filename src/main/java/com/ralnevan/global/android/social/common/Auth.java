/*
 * Sends a request token to USCommonAuthService with a new client factory, the boot server and the
 * app key from the Ralnevan instance, and reports the outcome through IAuthorizeTokenCallback:
 * success with the verifier from the response, or error with an Error and a null verifier.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.social.USCommonAuthService;

/**
 * Authorizes a game server's request token for the logged-in player, over
 * {@link USCommonAuthService}; the game server trades the verifier for its session.
 */
@PublicAPI
public final class Auth {

    @PublicAPI
    public interface IAuthorizeTokenCallback {
        void onComplete(SimpleAPIStatus status, Error error, String verifier);
    }

    private Auth() {
    }

    public static void authorizeToken(String token, final IAuthorizeTokenCallback callback) {
        try {
            USCommonAuthService.authorizeToken(token, Ralnevan.getInstance().newClientFactory(),
                    Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(),
                    new IRalnevanHttpResponseHandler.OnAuthorizeTokenResponseHandler() {
                        @Override
                        public void onComplete(String verifier) {
                            callback.onComplete(SimpleAPIStatus.success, null, verifier);
                        }

                        @Override
                        public void onError(Error error) {
                            // The service's Error is passed on unchanged.
                            callback.onComplete(SimpleAPIStatus.error, error, null);
                        }
                    });
        } catch (InvalidParameterException e) {
            // An InvalidParameterException thrown while starting the request is reported at once,
            // before authorizeToken returns, as COMMON_APIMETHOD_MISSING_ARGUMENT with the
            // exception as cause; unlike Appdata, no configuration exception is caught here.
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT, e), null);
        }
    }
}
