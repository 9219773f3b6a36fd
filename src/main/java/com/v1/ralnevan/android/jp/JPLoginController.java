/*
 * Runs JP login through the portal's pages shown in the web dialog and keeps the token and
 * consumer keys in one Credentials object. Each change is reported to native code as a JSON
 * message whose "method" is a JPLoginFunctions ordinal. The dialog's answers arrive through the
 * handle...Response methods: a successful SSO answer stores the token, closes the dialog and
 * reports completion, while a cancel closes the dialog and reports the cancel. checkLoginStatus,
 * which also runs on every resume, reports already-logged-in or login-required depending on
 * whether a token is stored.
 */
package com.v1.ralnevan.android.jp;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.JNIProxy;
import com.v1.ralnevan.android.LoadUrlOption;
import com.v1.ralnevan.android.LoginController;
import com.v1.ralnevan.android.ServerConfig;
import com.v1.ralnevan.android.WebDialogController;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.utils.Credentials;
import com.v1.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JP region's login: the portal's login page in the web dialog, whose messages come back here,
 * and the native game's login state, which is told each change through
 * {@link JNIProxy#callNativeJPLogin} with a {@link JNIProxy.JPLoginFunctions} method.
 */
public class JPLoginController extends LoginController {
    private static final String TAG = "JPLoginController";

    private final Credentials credentials = new Credentials();
    private View splash;

    /**
     * ServerConfig.getInstance() is called only so that its SDKException, if thrown, fails
     * construction.
     */
    public JPLoginController() throws SDKException {
        ServerConfig.getInstance();
    }

    private static void tellNative(JPLoginFunctionsMessage message) {
        // The message's JSON goes to native code as a single string.
        JNIProxy.callNativeJPLogin(message.json.toString());
    }

    /** A message to the native game's JP login. */
    private static final class JPLoginFunctionsMessage {
        final JSONObject json = new JSONObject();

        JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions method) {
            // The method is sent as its ordinal, so the order of the JPLoginFunctions constants
            // must stay in step with native code's numbering.
            put("method", method.ordinal());
        }

        JPLoginFunctionsMessage put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // JSONObject.put fails only for a null key or a non-finite number, so the failure
                // is made unchecked and callers can chain put calls.
                throw new IllegalStateException(e);
            }
            return this;
        }
    }

    private static void showPortalPage(String path) throws SDKException {
        LoadUrlOption options = new LoadUrlOption();
        options.showWebView = true;
        // Both login entry points use this: the path is appended to the server's SSL web URL and
        // the web view is shown.
        WebDialogController.getInstance().loadUrl(ServerConfig.getInstance().getSslWebUrl() + path, options);
    }

    @Override
    public void showLoginDialog() throws SDKException {
        showPortalPage("/_sso_login");
    }

    @Override
    public void loginWithUsernameAndPassword(String username, String password) {
        try {
            // Username and password are URI-encoded, so characters such as & or = stay inside
            // their own parameters. A page that cannot be shown is only logged.
            showPortalPage("/_sso_login?login_id=" + Uri.encode(username) + "&password=" + Uri.encode(password));
        } catch (SDKException e) {
            MLog.e(TAG, "Login page could not be shown", e);
        }
    }

    @Override
    public void checkLoginStatus() throws SDKException {
        // Any non-empty token counts as logged in; the stored expiry plays no part.
        if (credentials.getToken().length() > 0) {
            tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.ON_ALREADY_LOGGED_IN));
        } else {
            tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.ON_LOGIN_REQUIRED));
        }
    }

    @Override
    public void logout() {
        // Empty token and secret make checkLoginStatus report login-required afterwards; the
        // consumer key and secret stay.
        credentials.setToken("");
        credentials.setTokenSecret("");
        tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.DELETE_USER_SESSION));
    }

    @Override
    public Credentials getCredentials() {
        return credentials;
    }

    @Override
    public void showSplashScreen(int layoutId) {
        Activity activity = ActivityStorage.getInstance().getCurrent();
        if (activity != null && layoutId != 0) {
            // The splash covers the activity's content. Nothing happens without an activity or
            // with layout id 0. A second call overwrites the field, so hideSplashScreen removes
            // only the last splash.
            splash = activity.getLayoutInflater().inflate(layoutId, null);
            activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void hideSplashScreen() {
        // The splash is removed only while it still has a ViewGroup parent; the field is cleared
        // either way.
        if (splash != null && splash.getParent() instanceof ViewGroup) {
            ((ViewGroup) splash.getParent()).removeView(splash);
        }
        splash = null;
    }

    @Override
    public void setAuthToken(String token, String tokenSecret, int expiresIn) {
        credentials.setToken(token);
        credentials.setTokenSecret(tokenSecret);
        // Native code receives the new token, secret and expiry in one message.
        tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.ON_TOKEN_UPDATED).put("token", token)
                .put("token_secret", tokenSecret).put("expires_in", expiresIn));
    }

    @Override
    public void setConsumerInfo(String consumerKey, String consumerSecret) {
        credentials.setConsumerKey(consumerKey);
        credentials.setConsumerSecret(consumerSecret);
        tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.PARSE_APP_INFO)
                .put("consumer_key", consumerKey).put("consumer_secret", consumerSecret));
    }

    @Override
    public void onPause() {
        try {
            // A missing web dialog is only logged.
            WebDialogController.getInstance().onPause();
        } catch (SDKException e) {
            MLog.w(TAG, "No web dialog to pause");
        }
    }

    @Override
    public void onResume() {
        try {
            // Every resume re-reports the login state to native code.
            checkLoginStatus();
        } catch (SDKException e) {
            MLog.w(TAG, "Login status not checked");
        }
    }

    /** The portal leads out of the app: the page opens in the browser. */
    @Override
    public void handleOutgoingResponse(String response) {
        Activity activity = ActivityStorage.getInstance().getCurrent();
        // The browser opens the response's "url" query parameter; without that parameter or
        // without an activity, nothing happens.
        String url = Uri.parse(response).getQueryParameter("url");
        if (activity != null && url != null) {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** The portal launches another app of the platform: the native game decides. */
    @Override
    public void handleLaunchingResponse(String response) {
        // The whole response string is sent as "url" under PARSE_APP_INFO, the same method that
        // setConsumerInfo uses.
        tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.PARSE_APP_INFO).put("url", response));
    }

    /** The portal's login page logged the player in: the URL carries the token. */
    @Override
    public void handleSsoLoginResponse(String url) throws SDKException {
        Uri answer = Uri.parse(url.replaceFirst("^ralnevan:", "ralnevan://"));
        String token = answer.getQueryParameter("oauth_token");
        if (token == null) {
            // Without a token the player still has to log in, and the dialog stays open.
            tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.ON_LOGIN_REQUIRED));
            return;
        }
        String expires = answer.getQueryParameter("expires_in");
        // A missing secret becomes "" and a missing expiry 0; an expiry that is not a number
        // throws NumberFormatException before the dialog is dismissed.
        setAuthToken(token, answer.getQueryParameter("oauth_token_secret") == null ? "" : answer.getQueryParameter("oauth_token_secret"),
                expires == null ? 0 : Integer.parseInt(expires));
        // Order: the token is stored and sent, the dialog is closed, and then ON_LOGIN_COMPLETE
        // follows.
        WebDialogController.getInstance().dismiss();
        tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.ON_LOGIN_COMPLETE));
    }

    @Override
    public void handleLoginCancelResponse(String response) throws SDKException {
        WebDialogController.getInstance().dismiss();
        tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.ON_LOGIN_CANCEL));
    }

    /** The portal's session answer: its credentials go to the native game. */
    @Override
    public void handleSessionResponse(String response) throws SDKException {
        // The raw response is passed on; native code parses it.
        tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.PARSE_CREDENTIALS_INFO).put("response", response));
    }

    @Override
    public void handleTokenUpdateResponse(String response) {
        tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.ON_TOKEN_UPDATED).put("response", response));
    }

    /** The portal's pages see the player's session through its cookie. */
    @Override
    public void setSDKCookies() {
        try {
            // The cookie carries the current token, which is empty after logout; a missing server
            // configuration is only logged.
            CookieManager.getInstance().setCookie(ServerConfig.getInstance().getWebHost(),
                    "oauth_token=" + credentials.getToken());
        } catch (SDKException e) {
            MLog.w(TAG, "No server to set cookies for");
        }
    }

    @Override
    public void onLoginComplete(String userId) {
        tellNative(new JPLoginFunctionsMessage(JNIProxy.JPLoginFunctions.SET_USER_ID).put("user_id", userId));
    }
}
