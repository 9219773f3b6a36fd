package com.ralnevan.ww.android.social;

import android.app.Activity;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.social.ui.USLoginActivity;

import org.apache.http.client.CookieStore;

/**
 * Logs the player in: with the session kept from an earlier login when there is one, else through
 * the login screen.
 */
public final class LoginController {

    public interface Callback {
        void onLoggedIn(SessionData sessionData, Credentials credentials, CookieStore cookieStore);

        void onLoginError(Error error);

        void onCancelled();
    }

    private LoginController() {
    }

    /** Logs in with the kept session, or shows the login screen over the activity. */
    public static void login(final Activity activity, final Callback callback) {
        if (!Ralnevan.getInstance().tryReestablishSession(handlerFor(callback))) {
            USLoginActivity.startActivity(activity, handlerFor(callback));
        }
    }

    /** Logs in again with the kept session; without one the callback gets NO_AUTH_TOKEN. */
    public static void reauthenticate(Callback callback) {
        if (!Ralnevan.getInstance().tryReestablishSession(handlerFor(callback))) {
            callback.onLoginError(new Error(ErrorMap.NO_AUTH_TOKEN));
        }
    }

    private static USLoginRegHandler.InternalOnLoginResponseHandler handlerFor(final Callback callback) {
        return new USLoginRegHandler.InternalOnLoginResponseHandler() {
            @Override
            public void onComplete(SessionData data, Credentials cred) {
                callback.onLoggedIn(data, cred, Ralnevan.__private.getCookieStore());
            }

            @Override
            public void onError(Error error) {
                callback.onLoginError(error);
            }

            @Override
            public void onCancel() {
                callback.onCancelled();
            }
        };
    }
}
