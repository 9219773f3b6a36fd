/*
 * Abstract login service with one registered implementation: setInstance stores it, and
 * getInstance throws SDKException until then, so registration, as done in JNIProxy.initialize,
 * must come before any use. The abstract methods cover the login dialog, credentials, consumer and
 * token setting, splash control, pause and resume hooks, and a family of response handlers;
 * several declare SDKException, which callers have to catch.
 */
package com.v1.ralnevan.android;

import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.utils.Credentials;

public abstract class LoginController {
    private static LoginController sInstance = null;

    public static LoginController getInstance() throws SDKException {
        if (sInstance == null) {
            throw new SDKException("LoginController is not initialized yet.");
        }
        return sInstance;
    }

    /**
     * Replaces any earlier instance without checks; passing null makes getInstance throw again.
     */
    public static void setInstance(LoginController i) {
        sInstance = i;
    }

    public abstract void showLoginDialog() throws SDKException;

    public abstract void loginWithUsernameAndPassword(String username,
            String password);

    public abstract void checkLoginStatus() throws SDKException;

    public abstract void logout();

    public abstract Credentials getCredentials();

    public abstract void hideSplashScreen();

    public abstract void setAuthToken(String token, String token_secret,
            int expiresIn);

    public abstract void setConsumerInfo(String consumerKey,
            String consumerSecret);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void handleOutgoingResponse(String response);

    public abstract void handleLaunchingResponse(String response);

    public abstract void handleSsoLoginResponse(String url) throws SDKException;

    public abstract void handleLoginCancelResponse(String response)
            throws SDKException;

    public abstract void handleSessionResponse(String response)
            throws SDKException;

    public abstract void handleTokenUpdateResponse(String response);

    /**
     * JNIProxy.initialize calls this with the layout id from Platform before it registers the
     * controller.
     */
    public abstract void showSplashScreen(int layoutId);

    public abstract void setSDKCookies();

    public abstract void onLoginComplete(String userId);
}
