/*
 * Each method passes a callback adapter to the injected USLoginRegHandler and maps its results
 * onto AuthCallback. Successes go through complete, which fills in the session's user id and adds
 * the SDK's cookie store. Errors and cancels pass through unchanged. Social login also takes the
 * boot server and app key from the SDK instance. It can report that the account has no platform
 * user, with what the network knows of the person.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.UserData;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.util.SocialAccount;
import com.ralnevan.global.android.social.util.SocialAccountParams;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.ww.android.network.util.Credentials;

import org.apache.http.client.CookieStore;

/**
 * Logs in and registers with a social network account, over {@link USLoginRegHandler}.
 */
public class UserService {

    public interface AuthCallback {
        void onCancel();

        void onComplete(SessionData data, Credentials credentials, CookieStore cookieStore);

        /** The account has no platform user yet; the data is what the network knows of the person. */
        void onErrorWithUserData(Error error, UserData data);

        void onError(Error error);
    }

    /**
     * Both the social login and the registration flow go through this one handler, supplied at
     * construction.
     */
    private final USLoginRegHandler loginRegHandler;

    public UserService(USLoginRegHandler loginRegHandler) {
        this.loginRegHandler = loginRegHandler;
    }

    /**
     * The email is handed to the handler with the account.
     */
    public void loginWithSocialAccount(SocialAccountParams account, String email, final AuthCallback callback) {
        loginRegHandler.loginWithSocialAccount(account, email, Ralnevan.getInstance().getBootServer(),
                Ralnevan.getInstance().getAppKey(), new USLoginRegHandler.InternalOnSocialLoginResponseHandler() {
                    @Override
                    public void onNeedsRalnevanAccount(Error error, UserData userdata) {
                        // The network's user data is passed through as received, for a caller that
                        // goes on to register the person.
                        callback.onErrorWithUserData(error, userdata);
                    }

                    @Override
                    public void onComplete(SessionData data, Credentials cred) {
                        complete(data, cred, callback);
                    }

                    @Override
                    public void onError(Error error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }
                });
    }

    public void registerUser(MBUUser user, SocialAccount account, final AuthCallback callback) {
        loginRegHandler.registerNewUserWithSocialAccount(user, account,
                new USLoginRegHandler.InternalOnLoginResponseHandler() {
                    @Override
                    public void onComplete(SessionData data, Credentials cred) {
                        complete(data, cred, callback);
                    }

                    @Override
                    public void onError(Error error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }
                });
    }

    private static void complete(SessionData data, Credentials cred, AuthCallback callback) {
        // userId is derived from the user object and overwrites any earlier value. For example, a
        // user with id 42 gives userId 42, and a session without a user gets null.
        data.userId = data.user == null ? null : data.user.getId();
        // The cookie store is read when the login completes, not when it starts.
        callback.onComplete(data, cred, Ralnevan.__private.getCookieStore());
    }
}
