package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.social.LoginController;

import org.apache.http.client.CookieStore;

/**
 * The SDK's screens as the game calls them: login, community, friend picker, bank and the balance
 * button. Each call reports through a status-style callback.
 */
@PublicAPI
public final class Service {

    @PublicAPI
    public interface IExecuteLoginCallback {
        void onComplete(CancelableAPIStatus status, Error error);
    }

    private Service() {
    }

    /**
     * Logs the player in: with the session kept from an earlier login when there is one, else
     * through the login screen. The callback gets success, the error, or cancel when the player
     * leaves the screen.
     */
    public static void executeLogin(Activity activity, final IExecuteLoginCallback callback) {
        LoginController.login(activity, new LoginController.Callback() {
            @Override
            public void onLoggedIn(SessionData sessionData, Credentials credentials, CookieStore cookieStore) {
                callback.onComplete(CancelableAPIStatus.success, null);
            }

            @Override
            public void onLoginError(Error error) {
                callback.onComplete(CancelableAPIStatus.error, error);
            }

            @Override
            public void onCancelled() {
                callback.onComplete(CancelableAPIStatus.cancel, null);
            }
        });
    }
}
