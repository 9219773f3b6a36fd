/*
 * Keeps one process-wide Facebook SDK session in static fields and wraps its login, Graph request
 * and dialog calls in the app's own callback types. initialize must run first: it creates or
 * reuses the Facebook object, stores the context and the FBPrefs preferences, and restores a saved
 * token and expiry. login and ensureConnected either reuse a valid token or park a pendingCallback
 * and start FacebookInitActivity; authorize routes the SDK dialog result into that callback, and
 * handleAuthResult forwards the activity result to the SDK. A successful authorization saves the
 * token, then fetchUserInfo loads and caches the "me" profile in userInfo, which linkAccount,
 * register and the social-login step read. Request, dialog and share methods report through small
 * listener adapters that map SDK failures to ErrorMap codes.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.InviteEvent;
import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.global.android.data.FacebookUser;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.data.UserData;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidConfigurationException;
import com.ralnevan.global.android.social.util.SocialAccount;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.us.android.data.RewardCampaignCode;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.social.UserService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so all callers share one SDK object, one cached profile and
 * one pending authorization callback at a time.
 */
@PrivateAPI
public class FacebookSession {
    /**
     * Created by initialize or injected through setFacebook; while it is null, most methods report
     * FACEBOOK_INVALID_SESSION or MISSING_DATA instead of sending anything.
     */
    private static Facebook facebook = null;
    /**
     * Holds the "code" value of the last authorization response, written by the login and
     * ensureConnected authorization paths.
     */
    private static String authCode = null;
    /**
     * Permissions requested by authorize; null stands for email alone, and authorize rewrites the
     * array so it always contains email.
     */
    private static String[] permissions = null;
    /**
     * Receives the outcome of the next authorize dialog; login and ensureConnected replace it each
     * time they start authorization, so a later call overwrites an earlier caller's callback.
     */
    private static JsonObjectCallback pendingCallback = null;
    /**
     * Cached "me" response, set only from a reply without an "error" object and cleared by a
     * successful logout; while set, fetchUserInfo answers from it without a network call.
     */
    private static JSONObject userInfo = null;
    /**
     * Context from the last initialize, used to start FacebookInitActivity and to read the invite
     * string resources in the share methods.
     */
    private static Context context = null;
    /**
     * FBPrefs store holding fb_access_token and fb_access_expires; only initialize sets it, so
     * initialize has to run before any path that saves or clears the token.
     */
    private static SharedPreferences preferences;

    public static final String TAG = "FacebookSession";

    /**
     * Shared callback for Graph requests, dialogs and authorization; onCancel is reached only from
     * dialog and authorization listeners, because toRequestListener never calls it.
     */
    public interface JsonObjectCallback {
        void onSuccess(JSONObject response);

        void onError(com.ralnevan.global.android.lang.Error error);

        void onCancel();
    }

    /**
     * Result of shareToFriend: success with a null error, or cancel and error statuses carrying an
     * Error that says why.
     */
    public interface CancelableShareCallback {
        void onShareResult(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error);
    }

    /**
     * Result of shareToFeed, with the same status and error pairing as the share-to-friend
     * callback.
     */
    public interface CancelableFeedCallback {
        void onFeedResult(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error);
    }

    /**
     * Used by requestArray; a reply that does not parse as a JSON array still arrives through
     * onSuccess, as an empty array.
     */
    public interface JsonArrayCallback {
        void onSuccess(JSONArray response);

        void onError(com.ralnevan.global.android.lang.Error error);
    }

    /**
     * Result of fetchFriends; friends is null whenever an error is reported and may be an empty
     * list on success.
     */
    public interface FriendsCallback {
        void onFriendsResult(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<FacebookUser> friends);
    }

    /**
     * Answered synchronously by checkSessionValid, whose status is always success.
     */
    public interface SessionCheckCallback {
        void onSessionChecked(SimpleAPIStatus status, boolean valid);
    }

    /**
     * Result of ensureConnected; user cancels arrive as an error status with FACEBOOK_CANCEL.
     */
    public interface SimpleStatusCallback {
        void onStatus(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error);
    }

    /**
     * Replaces the SDK object outright; initialize then keeps it instead of creating one, but only
     * initialize loads the saved token into it.
     */
    public static void setFacebook(Facebook facebook) {
        FacebookSession.facebook = facebook;
    }

    /**
     * Null before fetchUserInfo has succeeded once and again after a successful logout.
     */
    public static JSONObject getUserInfo() {
        return userInfo;
    }

    /**
     * Must run before login, authorize, register or the share methods, since they depend on the
     * stored context, preferences, permissions or SDK object. A stored expiry of 0 is treated as
     * absent and is not pushed to the SDK object.
     */
    public static void initialize(Context context, String appId, String[] permissions) {
        if (facebook == null) {
            Logger.debug(TAG, "Creating new Facebook object");
            facebook = new Facebook(appId);
        }
        FacebookSession.permissions = permissions;
        FacebookSession.context = context;
        preferences = context.getSharedPreferences("FBPrefs", Context.MODE_PRIVATE);

        // Restores the token written by the authorization success paths, so a new process can find
        // a valid session without showing the login dialog.
        String access_token = preferences.getString("fb_access_token", null);
        long expires = preferences.getLong("fb_access_expires", 0);
        if (access_token != null) {
            facebook.setAccessToken(access_token);
        }
        if (expires != 0) {
            facebook.setAccessExpires(expires);
        }

        // A token that is valid locally may already be rejected by the server, so a throwaway
        // profile fetch is sent: a normal reply fills userInfo, and an "error" reply makes
        // fetchUserInfo clear the token on the SDK object.
        if (facebook.isSessionValid()) {
            Logger.debug(TAG, "Valid session found, doing random fb network call to see if the user logged out / revoked permissions");

            // Results are deliberately ignored; only the side effects inside fetchUserInfo matter
            // here.
            JsonObjectCallback cb = new JsonObjectCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                }

                @Override
                public void onCancel() {

                }
            };

            fetchUserInfo(cb);
            // Asks the SDK to refresh the token if it decides one is due; no listener is given, so
            // the outcome is never reported.
            facebook.extendAccessTokenIfNeeded(context, null);
        }
    }

    /**
     * Shows the SDK authorization flow for the given activity and hands the result to
     * pendingCallback, which must already have been set by login or ensureConnected. Each of the
     * four outcomes first calls onAuthorizationComplete on the activity, then forwards success,
     * error or cancel.
     */
    public static void authorize(final FacebookInitActivity activity, int activityCode ) {
        Facebook.DialogListener listener = new Facebook.DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                // Copies the dialog bundle into JSON keeping each value's original object, unlike
                // toDialogListener, which stores strings; the login paths read "code" from this
                // object.
                JSONObject response = new JSONObject();
                try {
                    for (String key : values.keySet()) {
                        response.put(key, values.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.onAuthorizationComplete();
                Logger.debug(TAG, "Facebook auth complete. Extending access token if needed");
                // Token extension is started before pendingCallback runs, and its result is not
                // reported.
                facebook.extendAccessTokenIfNeeded(activity, null);
                pendingCallback.onSuccess(response);
            }

            @Override
            public void onFacebookError(FacebookError e) {
                Logger.debug(TAG, "Facebook auth error: " + e);
                activity.onAuthorizationComplete();
                pendingCallback.onError(new com.ralnevan.global.android.lang.Error(
                    ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onError(DialogError e) {
                Logger.debug(TAG, "Facebook auth error: " + e);
                activity.onAuthorizationComplete();
                pendingCallback
                        .onError(new com.ralnevan.global.android.lang.Error(
                            ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onCancel() {
                Logger.debug(TAG, "Facebook auth cancel");
                activity.onAuthorizationComplete();
                pendingCallback.onCancel();
            }
        };

        // Email is forced into the request because the login and register paths read the profile's
        // email. Example: ["user_birthday"] becomes ["user_birthday", "email"], while ["email",
        // "user_birthday"] is kept as is.
        if (permissions == null) {
            permissions = new String[] { "email" };
        }
        else {
            boolean email = false;
            List<String> perms = new ArrayList<String>();
            for (String s : permissions) {
                if (s.equals("email")) {
                    email = true;
                }
                perms.add(s);
            }
            if (!email) {
                perms.add("email");
            }
            // toArray allocates a longer array when email was appended and reuses the old one
            // otherwise; the result is kept in the field, so a later call already finds email and
            // appends nothing.
            permissions = perms.toArray(permissions);
        }
        Logger.debug(TAG, "Authorizing Facebook with permissions: " + TextUtils.join(", ", permissions));
        facebook.authorize(activity, permissions, activityCode, listener);
    }

    /**
     * Has to be fed the authorizing activity's onActivityResult arguments so the SDK can finish
     * authorize and fire the listener built there.
     */
    public static void handleAuthResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "Facebook auth callback");
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Loads the "me" Graph object once and caches it; a cached profile goes straight to onSuccess
     * on the calling thread, while a fetch answers later from the SDK's request listener.
     */
    private static void fetchUserInfo(final JsonObjectCallback callback) {
        if (userInfo != null) {
            callback.onSuccess(userInfo);
        }
        else {
            JsonObjectCallback loginCallback = new JsonObjectCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    String message = "FB login response: " + response;
                    Logger.trace();

                    try {
                        // Graph error bodies reach onSuccess through toRequestListener, so the
                        // "error" object is checked here to tell a rejected session from a real
                        // profile.
                        JSONObject errorInfo = response.optJSONObject("error");
                        if (errorInfo != null) {
                            // the session is no longer accepted: drop the cached token so the
                            // user has to re-authorize
                            facebook.setAccessExpires(0);
                            facebook.setAccessToken(null);

                            // The two message checks only choose the log line; every error body
                            // ends in FACEBOOK_INVALID_SESSION. If the error has no "message",
                            // getString throws and the result is PARSE_ERROR, with the token
                            // already cleared.
                            String errorString = errorInfo.getString("message");
                            if (errorString.indexOf("has not authorized") != -1) {
                                Logger.debug(TAG, "User has revoked permissions, re-authorize");
                            }
                            else if (errorString.indexOf("The session is invalid") != -1) {
                                // user has logged out
                                Logger.debug(TAG, "User has logged out, re-authorize");
                            }
                            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_INVALID_SESSION));
                        }
                        else {
                            Logger.debug(TAG, "Login success");
                            // Caching happens only on this branch, so after an error reply
                            // userInfo stays null and the next call goes back to the network.
                            userInfo = response;
                            callback.onSuccess(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.PARSE_ERROR));
                    }
                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    Logger.debug(TAG, "Error logging in: " + error);
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            };
            // The Graph path "me" resolves to the user the current token belongs to.
            request("me", loginCallback);
        }
    }

    /**
     * Ends the Facebook session; only on success are the cached profile and saved token dropped,
     * so an error leaves both in place. With no SDK object yet, it first runs initialize with the
     * app id and default permissions.
     */
    public static void logout(final Context context, final JsonObjectCallback callback) {
        if (facebook == null) {
            initialize(context, Ralnevan.__private.getFacebookAppId(), null);
        }

        AsyncFacebookRunner afr = new AsyncFacebookRunner(facebook);
        afr.logout(context, new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onFacebookError(FacebookError e, Object state) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onIOException(IOException e, Object state) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onComplete(String response, Object state) {
                // Clearing userInfo makes the next fetchUserInfo hit the network instead of
                // returning the old user's profile.
                userInfo = null;
                // clear the cached token and expiration date
                SharedPreferences.Editor e = preferences.edit();
                // In SharedPreferences a null string removes the key, and a zero expiry is skipped
                // by initialize, so the next start restores nothing; commit writes synchronously.
                e.putString("fb_access_token", null);
                e.putLong("fb_access_expires", 0);
                e.commit();

                try {
                    // A logout reply that is not a JSON object still counts as success, but the
                    // callback receives null.
                    callback.onSuccess(new JSONObject(response));
                } catch (JSONException e1) {
                    callback.onSuccess(null);
                    String message = "Couldn't JSONify '" + response + "'";
                    Logger.trace();
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the app's permissions through the Graph API, then logs out. The caller's callback is
     * passed on to logout, so its onSuccess receives logout's reply rather than the DELETE reply.
     */
    public static void revokePermissions(final Context context, final JsonObjectCallback callback) {
        requestWithMethod("/me/permissions", new Bundle(), "DELETE", new JsonObjectCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // A Graph error body arrives through onSuccess; it maps to FACEBOOK_ERROR and
                // stops before logout, leaving the session in place.
                if (response.optJSONObject("error") != null) {
                    callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR));
                    return;
                }
                logout(context, callback);
            }

            @Override
            public void onError(com.ralnevan.global.android.lang.Error error) {
                callback.onError(error);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        }, null);
    }

    /**
     * Needs the SDK object, a fetched userInfo and a signed-in Ralnevan user. If any of them is
     * missing it reports MISSING_DATA without sending a request.
     */
    public static void linkAccount(final IRalnevanHttpResponseHandler.__private.OnLinkUserResponseHandler callback) {
        if (facebook == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.MISSING_DATA));
            return;
        }
        if (userInfo == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.MISSING_DATA));
            return;
        }
        // Assumes the session manager's current user is an MBUUser; a null user reports
        // MISSING_DATA like the other preconditions.
        MBUUser user = (MBUUser) Ralnevan.__private.getSessionManager().getCurrentUser();
        if (user == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.MISSING_DATA));
            return;

        }
        try {
            // Credentials come from the server config and the app key; a bad configuration throws
            // InvalidCredentialsConfigurationException, which the first catch below reports.
            com.ralnevan.ww.android.network.RalnevanHttpClient httpClient = Ralnevan.__private.getHttpClientFactory().create(
                    1);
            httpClient
                    .setCredentials(com.ralnevan.ww.android.network.util.CredentialsHelper
                            .createAppCredentials(Ralnevan.__private.getServerConfig(),
                                    Ralnevan.getInstance().getAppKey()));
            HttpRequest request = new HttpRequest();
            request.setMethod("PUT");
            // The Ralnevan user id goes in the path, and the Facebook id, token and type "facebook"
            // go as query parameters.
            request.setPath("/" + user.getId());

            // Reading the profile id throws JSONException when it is missing, which is reported as
            // MISSING_DATA before any request is sent.
            SocialAccount socialAccount = new SocialAccount(userInfo.getString("id"), facebook.getAccessToken(), "facebook");
            request.addQueryParam("social_account[social_type]",
                    socialAccount.getSocialType());
            request.addQueryParam("social_account[social_id]",
                    socialAccount.getSocialId());
            request.addQueryParam("social_account[social_token]",
                    socialAccount.getSocialToken());
            com.ralnevan.ww.android.network.HttpResponseHandler handler = new com.ralnevan.ww.android.network.HttpResponseHandler() {

                // Any transport or HTTP failure maps to FACEBOOK_ERROR carrying the throwable; the
                // response body is only logged.
                @Override
                public void onFailure(java.lang.Throwable throwable, String result) {
                    super.onFailure(throwable, result);
                    Logger.debug(TAG, "Failed to link accounts: " + result);
                    callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, throwable));
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // Success carries no data to the caller; the body is only logged.
                    callback.onComplete();
                    Logger.debug(TAG, "Link account success! " + result);
                }
            };
            httpClient.execute(request, handler);

        } catch (InvalidCredentialsConfigurationException e) {
            e.printStackTrace();
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.MISSING_DATA, e));
        }
    }

    /**
     * All request helpers share this shape: with no SDK object they fail synchronously with
     * FACEBOOK_INVALID_SESSION, otherwise a new AsyncFacebookRunner sends the call and
     * toRequestListener delivers the result. Token validity is not checked first, so a rejected
     * token shows up as a Graph error body in onSuccess.
     */
    public static void requestGraph(Bundle params, JsonObjectCallback callback) {
        if (facebook == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_INVALID_SESSION));
        }
        else {
            new AsyncFacebookRunner(facebook).request(params, FacebookSession.toRequestListener(callback));
        }
    }

    /**
     * Plain request of a Graph path with no parameters; fetchUserInfo uses it for "me".
     */
    public static void request(String graphPath, JsonObjectCallback callback) {
        if (facebook == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_INVALID_SESSION));
        }
        else {
            new AsyncFacebookRunner(facebook).request(graphPath, FacebookSession.toRequestListener(callback));
        }
    }

    /**
     * Same as request, with parameters passed along for the SDK to send.
     */
    public static void requestWithParams(String graphPath, Bundle parameters, JsonObjectCallback callback) {

        if (facebook == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_INVALID_SESSION));
        }
        else {
            new AsyncFacebookRunner(facebook).request(graphPath, parameters,
                    FacebookSession.toRequestListener(callback));
        }
    }

    /**
     * Same null check as the other helpers, but the body is parsed as an array. A body that is not
     * a JSON array, an error object included, is delivered through onSuccess as an empty array.
     */
    public static void requestArray(String graphPath, Bundle parameters, final JsonArrayCallback callback) {
        if (facebook == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_INVALID_SESSION));
        }
        else {
            new AsyncFacebookRunner(facebook).request(graphPath, parameters, new AsyncFacebookRunner.RequestListener() {
                @Override
                public void onFacebookError(FacebookError e, Object state) {
                    callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
                }

                @Override
                public void onFileNotFoundException(FileNotFoundException e, Object state) {
                    callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
                }

                @Override
                public void onMalformedURLException(MalformedURLException e, Object state) {
                    callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
                }

                @Override
                public void onIOException(IOException e, Object state) {
                    callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
                }

                @Override
                public void onComplete(String response, Object state) {
                    try {
                        callback.onSuccess(new JSONArray(response));
                    } catch (JSONException e) {
                        callback.onSuccess(new JSONArray());
                    }
                }
            });
        }
    }

    /**
     * Lets the caller choose the HTTP verb, as revokePermissions does with DELETE; state goes to
     * the SDK and back to the listener, which does not use it.
     */
    public static void requestWithMethod(String graphPath, Bundle parameters, String httpMethod,
            JsonObjectCallback callback, Object state) {

        if (facebook == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_INVALID_SESSION));
        }
        else {
            new AsyncFacebookRunner(facebook).request(graphPath, parameters, httpMethod,
                    FacebookSession.toRequestListener(callback), state);
        }
    }

    /**
     * Adapts the SDK request listener: all four failure kinds map to FACEBOOK_ERROR carrying the
     * exception, and onCancel is never called.
     */
    private static AsyncFacebookRunner.RequestListener toRequestListener(final JsonObjectCallback callback) {
        return new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onFacebookError(FacebookError e, Object state) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onIOException(IOException e, Object state) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, e));
            }

            @Override
            public void onComplete(String response, Object state) {
                try {
                    // A body that is not a JSON object, for example "true" or an array, becomes an
                    // empty object delivered as success.
                    callback.onSuccess(new JSONObject(response));
                } catch (JSONException e) {
                    callback.onSuccess(new JSONObject());
                }
            }
        };
    }

    /**
     * Opens an SDK web dialog for the action with no extra parameters; results come back through
     * toDialogListener.
     */
    public static void dialog(Context context, String action, JsonObjectCallback callback) {

        if (facebook == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_INVALID_SESSION));
        }
        else {
            facebook.dialog(context, action, FacebookSession.toDialogListener(callback));
        }
    }

    /**
     * Same as dialog, with parameters that the SDK passes to the dialog.
     */
    public static void dialogWithParams(Context context, String action, Bundle parameters, JsonObjectCallback callback) {
        if (facebook == null) {
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_INVALID_SESSION));
        }
        else {
            facebook.dialog(context, action, parameters, FacebookSession.toDialogListener(callback));
        }
    }

    /**
     * Dialog failures map to INVALID_DATA, not the FACEBOOK_ERROR used by the request adapter, and
     * cancel passes through. Completion values are flattened into a JSON object, and an empty
     * bundle yields an empty object.
     */
    private static Facebook.DialogListener toDialogListener(final JsonObjectCallback callback) {
        return new Facebook.DialogListener() {
            @Override
            public void onFacebookError(FacebookError e) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.INVALID_DATA, e));
            }

            @Override
            public void onError(DialogError e) {
                callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.INVALID_DATA, e));
            }

            @Override
            public void onComplete(Bundle values) {
                JSONObject response = new JSONObject();
                try {
                    for (String key : values.keySet()) {
                        // Each value is stored as its string form, so a numeric value 12 arrives
                        // as "12".
                        response.put(key, values.get(key).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(response);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }

    /**
     * Three paths. Without an SDK object it fails at once. Without a valid token it starts
     * FacebookInitActivity and continues through pendingCallback. With a valid token it goes
     * straight to fetchUserInfo and the Ralnevan social login.
     */
    public static void login(final UserService.AuthCallback cb) {
        // Unlike ensureConnected, a missing SDK object fails here instead of being created.
        if (facebook == null) {
            cb.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_INVALID_SESSION));
        }
        else if (!facebook.isSessionValid()) {
            Logger.debug(TAG, "No valid session found, re-authorizing");
            // Parked in the shared field, where authorize's listener will find it; a later login
            // or ensureConnected replaces it.
            pendingCallback = new JsonObjectCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // A missing "code" is only logged; the flow continues with the token
                        // alone.
                        authCode = response.getString("code");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.error(TAG, "Unable to get code", e);
                    }
                    // Saving the token and expiry lets initialize restore this session in a later
                    // process.
                    SharedPreferences.Editor e = preferences.edit();
                    e.putString("fb_access_token", facebook.getAccessToken());
                    e.putLong("fb_access_expires", facebook.getAccessExpires());
                    e.commit();

                    // Fetches and caches the profile before the server login, which needs its id
                    // and email.
                    fetchUserInfo(new JsonObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // Hands token, Facebook id and email to the app's social login,
                                // which reports back to cb itself; a missing id or email raises
                                // JSONException and becomes MISSING_DATA.
                                Ralnevan.__private.loginWithSocialAccount(
                                        facebook.getAccessToken(),
                                        userInfo.getString("id"),
                                        userInfo.getString("email"), "facebook",
                                        cb);
                            } catch (InvalidConfigurationException e) {
                                e.printStackTrace();
                                if (cb != null) {
                                    cb.onError(new com.ralnevan.global.android.lang.Error(
                                        ErrorMap.INVALID_DATA, e));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (cb != null) {
                                    cb.onError(new com.ralnevan.global.android.lang.Error(
                                        ErrorMap.MISSING_DATA, e));
                                }
                            }
                        }

                        @Override
                        public void onError(
                            com.ralnevan.global.android.lang.Error error) {
                            cb.onError(error);
                        }

                        @Override
                        public void onCancel() {
                            cb.onCancel();
                        }
                    });

                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    cb.onError(error);
                }

                @Override
                public void onCancel() {
                    cb.onCancel();
                }
            };
            // Uses the context stored by initialize, not an activity from the caller.
            context.startActivity(new Intent(context, FacebookInitActivity.class));
        }
        else {
            // Valid token: the same profile fetch and social login, without the dialog and without
            // saving the token again.
            fetchUserInfo(new JsonObjectCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Ralnevan.__private.loginWithSocialAccount(facebook.getAccessToken(),
                                userInfo.getString("id"),
                                userInfo.getString("email"), "facebook", cb);
                    } catch (InvalidConfigurationException e) {
                        e.printStackTrace();
                        if (cb != null) {
                            cb.onError(new com.ralnevan.global.android.lang.Error(
                                    ErrorMap.INVALID_DATA, e));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (cb != null) {
                            cb.onError(new com.ralnevan.global.android.lang.Error(
                                    ErrorMap.MISSING_DATA, e));
                        }
                    }
                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    cb.onError(error);
                }

                @Override
                public void onCancel() {
                    cb.onCancel();
                }
            });
        }
    }

    /**
     * Creates a new account through the user service from the cached Facebook profile plus the
     * given display name and email opt-in, linking the Facebook id and token as a social account.
     * userInfo must hold email, first_name and last_name; any missing one is reported as
     * MISSING_DATA before a request is made.
     */
    public static void register(String displayName, boolean optInEmails,
            final IRalnevanHttpResponseHandler.OnLoginResponseHandler callback) {
        try {
            UserService userService = Ralnevan.__private.getUserService();
            MBUUser user = new MBUUser();
            user.setDisplayName(displayName);
            user.setEmail(userInfo.getString("email"));
            user.setFirstName(userInfo.getString("first_name"));
            user.setLastName(userInfo.getString("last_name"));
            user.setEmailOptIn(optInEmails);
            // optString returns an empty string, not null, for a missing key, so an absent
            // birthday takes the fixed default through the length check.
            String birthday = userInfo.optString("birthday");
            if (birthday == null || birthday.length() == 0) {
                birthday = "1980-1-1";
            }
            else {
                // MM/DD/YYYY -> YYYY-MM-DD
                String[] split = birthday.split("/");
                // Example: "07/04/1990" splits into 07, 04 and 1990 and becomes "1990-07-04";
                // "07/04" has only two parts and falls back to the default.
                birthday = split.length < 3 ? "1980-1-1" : split[2] + "-" + split[0] + "-" + split[1];
            }
            user.setBirthday(birthday);
            userService
                    .registerUser(user,
                            new SocialAccount(userInfo.getString("id"),
                                    facebook.getAccessToken(), "facebook"),
                            new UserService.AuthCallback() {
                                @Override
                                public void onCancel() {
                                    Logger.debug(TAG, "Registration cancelled");
                                    callback.onCancel();
                                }

                                @Override
                                public void onComplete(SessionData data,
                                        Credentials creds, CookieStore cookieStore) {
                                    // Only the user id from the session data reaches the caller;
                                    // the credentials and cookie store are not passed on.
                                    Logger.debug(TAG, "Registration complete: " + data.userId);
                                    callback.onComplete(data.userId);

                                }

                                @Override
                                public void onErrorWithUserData(com.ralnevan.global.android.lang.Error error,
                                        UserData data) {
                                }

                                @Override
                                public void onError(com.ralnevan.global.android.lang.Error error) {
                                    Logger.debug(TAG, "Registration error:" + error);
                                    callback.onError(error);
                                }
                            });

        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.INVALID_DATA, e));
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(new com.ralnevan.global.android.lang.Error(ErrorMap.MISSING_DATA, e));
        }
    }

    /**
     * Pages through the user's friends sorted by name, using an FQL query sent through the
     * "method" parameter and parsed as an array.
     */
    public static void fetchFriends(int limit, int offset, final FriendsCallback callback) {
        // FQL's LIMIT takes offset first, then count: limit 25 with offset 50 gives "LIMIT 50,25",
        // friends 51 to 75.
        String fql = String.format(
                "SELECT name, pic, uid FROM user WHERE uid IN ( SELECT uid2 FROM friend WHERE uid1 = me() ) ORDER BY name ASC LIMIT %d,%d",
                offset,
                limit);
        Bundle params = new Bundle();
        params.putString("method", "fql.query");
        params.putString("query", fql);

        requestArray(null, params, new JsonArrayCallback() {
            @Override
            public void onError(com.ralnevan.global.android.lang.Error error) {
                // Request failures pass a null status, while the parse failure below passes the
                // error status.
                callback.onFriendsResult(null, error, null);
            }

            @Override
            public void onSuccess(JSONArray result) {
                List<FacebookUser> friends = new ArrayList<FacebookUser>();
                try {
                    // A row missing uid, name or pic aborts the whole page with
                    // SERVER_UNEXPECTED_RESPONSE and no partial list; an empty array, including
                    // requestArray's fallback for non-array bodies, gives success with an empty
                    // list.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject o = result.getJSONObject(i);
                        FacebookUser user = new FacebookUser();
                        user.setUid(o.getString("uid"));
                        user.setName(o.getString("name"));
                        user.setPicture(o.getString("pic"));
                        friends.add(user);
                    }
                    callback.onFriendsResult(SimpleAPIStatus.success, null, friends);
                } catch (JSONException e) {
                    callback.onFriendsResult(SimpleAPIStatus.error,
                        new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e),
                        null);
                }
            }
        });
    }

    /**
     * Posts a game invite to the user's own feed. It first fetches the reward campaign for
     * "facebook"; on success it builds the post on the UI thread, reports an invite event and
     * opens the feed dialog. A campaign failure goes straight to the callback with that error.
     */
    public static void shareToFeed(final Activity context, final CancelableFeedCallback callback) {
        Facebook.DialogListener listener = new Facebook.DialogListener() {
            @Override
            public void onFacebookError(FacebookError facebookError) {
                callback.onFeedResult(CancelableAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_ERROR, facebookError));
            }

            @Override
            public void onError(DialogError dialogError) {
                callback.onFeedResult(CancelableAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.UNKNOWN_ERROR, dialogError));
            }

            @Override
            public void onComplete(Bundle bundle) {
                // The dialog can complete without a post id, which is reported the same way as a
                // cancel.
                String postId = bundle.getString("post_id");
                if (postId == null) {
                    callback.onFeedResult(CancelableAPIStatus.cancel, new com.ralnevan.global.android.lang.Error(ErrorMap.USER_CANCELLED));
                } else {
                    callback.onFeedResult(CancelableAPIStatus.success, null);
                }
            }

            @Override
            public void onCancel() {
                callback.onFeedResult(CancelableAPIStatus.cancel, new com.ralnevan.global.android.lang.Error(ErrorMap.USER_CANCELLED));
            }
        };
        Service.__private.getRewardCampaign("facebook", new Service.__private.RewardCampaignCallback() {
            @Override
            public void onResult(SimpleAPIStatus simpleAPIStatus, com.ralnevan.global.android.lang.Error error, final String userId, final RewardCampaignCode rewardCampaignCode, final Game game) {
                if (simpleAPIStatus == SimpleAPIStatus.success) {
                    // Dialog work is posted to the UI thread, and if the activity is finishing by
                    // then nothing is shown.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!context.isFinishing()) {
                                Bundle fbparams = new Bundle();
                                fbparams.putString("link", "http://ralnevan.com/games/" + game.getGameId() + "/download?utm_medium=Facebook&utm_campaign=Game+Invites&utm_source=Ralnevan+Client");
                                fbparams.putString("picture", game.getPictureUrl());
                                // Names and captions come from the static context's string
                                // resources with "__gamename__" replaced. The game name is
                                // inserted literally.
                                fbparams.putString("name", FacebookSession.context.getString(Ralnevan.__private.getStringResourceId("fb_invite_name")).replace("__gamename__", game.getName()));
                                fbparams.putString("description", rewardCampaignCode.getMarketingCopy());
                                fbparams.putString("caption", FacebookSession.context.getString(Ralnevan.__private.getStringResourceId("fb_invite_caption")).replace("__gamename__", game.getName()));
                                try {
                                    // The event is sent before the dialog opens, whether or not
                                    // the user then posts; a reporting failure is logged and
                                    // rethrown unchecked, so the dialog is not shown.
                                    Ralnevan.__private.getEventReporter().report(new InviteEvent("facebookself", userId, rewardCampaignCode.getCode()));
                                } catch (IEventReporter.EventReportException e) {
                                    Logger.error(TAG, "Error sending event", e);
                                    throw new RuntimeException(e);
                                }
                                // Opens the feed dialog whose outcome goes to the listener built
                                // at the top of this method.
                                facebook.dialog(context, "feed", fbparams, listener);
                            }
                        }
                    });
                } else {
                    callback.onFeedResult(CancelableAPIStatus.error, error);
                }
            }
        });
    }

    /**
     * Same flow as shareToFeed, but the post is addressed to friendId, the event type is
     * "facebookfriend", and errors and cancels map to FACEBOOK_ERROR and FACEBOOK_CANCEL instead
     * of SERVER_ERROR, UNKNOWN_ERROR and USER_CANCELLED.
     */
    public static void shareToFriend(final Activity context, final String friendId, final CancelableShareCallback callback) {
        Facebook.DialogListener listener = new Facebook.DialogListener() {
            @Override
            public void onFacebookError(FacebookError facebookError) {
                callback.onShareResult(CancelableAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR, facebookError));
            }

            @Override
            public void onError(DialogError dialogError) {
                callback.onShareResult(CancelableAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_ERROR,  dialogError));
            }

            @Override
            public void onComplete(Bundle bundle) {
                String postId = bundle.getString("post_id");
                if (postId == null) {
                    callback.onShareResult(CancelableAPIStatus.cancel, new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_CANCEL));
                } else {
                    callback.onShareResult(CancelableAPIStatus.success, null);
                }
            }

            @Override
            public void onCancel() {
                callback.onShareResult(CancelableAPIStatus.cancel, new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_CANCEL));
            }
        };

        Service.__private.getRewardCampaign("facebook", new Service.__private.RewardCampaignCallback() {
            @Override
            public void onResult(SimpleAPIStatus simpleAPIStatus, com.ralnevan.global.android.lang.Error e, final String userId, final RewardCampaignCode rewardCampaignCode, final Game game) {
                if (simpleAPIStatus == SimpleAPIStatus.success) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!context.isFinishing()) {
                                Bundle fbparams = new Bundle();
                                fbparams.putString("link", "http://ralnevan.com/games/" + game.getGameId() + "/download?utm_medium=Facebook&utm_campaign=Game+Invites&utm_source=Ralnevan+Client");
                                fbparams.putString("picture", game.getPictureUrl());
                                fbparams.putString("name", FacebookSession.context.getString(Ralnevan.__private.getStringResourceId("fb_invite_name")).replace("__gamename__", game.getName()));
                                fbparams.putString("description", rewardCampaignCode.getMarketingCopy());
                                fbparams.putString("caption", FacebookSession.context.getString(Ralnevan.__private.getStringResourceId("fb_invite_caption")).replace("__gamename__", game.getName()));
                                // The "to" parameter aims the feed post at the friend's feed
                                // instead of the user's own.
                                fbparams.putString("to", friendId);
                                try {
                                    Ralnevan.__private.getEventReporter().report(new InviteEvent("facebookfriend", userId, rewardCampaignCode.getCode()));
                                } catch (IEventReporter.EventReportException e) {
                                    Logger.error(TAG, "Error sending event", e);
                                    throw new RuntimeException(e);
                                }
                                facebook.dialog(context, "feed", fbparams, listener);
                            }
                        }
                    });
                } else {
                    callback.onShareResult(CancelableAPIStatus.error, e);
                }
            }
        });
    }

    /**
     * Same authorization path as login, but it stops once the profile is fetched and reports only
     * a status; no Ralnevan login happens. Any cancel is reported as an error with FACEBOOK_CANCEL.
     */
    public static void ensureConnected(final Activity context, final SimpleStatusCallback callback) {
        if (facebook == null) {
            // Unlike login, a missing SDK object is created here with the app id and default
            // permissions instead of failing.
            FacebookSession.initialize(context, Ralnevan.__private.getFacebookAppId(), null);
        }
        if (!facebook.isSessionValid()) {
            Logger.debug(TAG, "No valid session found, re-authorizing");
            pendingCallback = new JsonObjectCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // A missing "code" is only printed; the flow still continues.
                        authCode = response.getString("code");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same token persistence as login, so initialize can restore this session
                    // later.
                    SharedPreferences.Editor e = preferences.edit();
                    e.putString("fb_access_token", facebook.getAccessToken());
                    e.putLong("fb_access_expires", facebook.getAccessExpires());
                    e.commit();
                    fetchUserInfo(new JsonObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            callback.onStatus(SimpleAPIStatus.success, null);
                        }

                        @Override
                        public void onError(
                            com.ralnevan.global.android.lang.Error error) {
                            callback.onStatus(SimpleAPIStatus.error, error);
                        }

                        @Override
                        public void onCancel() {
                            callback.onStatus(SimpleAPIStatus.error, new com.ralnevan.global.android.lang.Error(
                                ErrorMap.FACEBOOK_CANCEL));
                        }
                    });

                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    callback.onStatus(SimpleAPIStatus.error, error);
                }

                @Override
                public void onCancel() {
                    callback.onStatus(SimpleAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.FACEBOOK_CANCEL));
                }
            };
            context.startActivity(new Intent(context, FacebookInitActivity.class));
        }
        else {
            // Valid token: only the profile fetch runs, which reuses userInfo when it is already
            // cached.
            fetchUserInfo(new JsonObjectCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    callback.onStatus(SimpleAPIStatus.success, null);
                }

                @Override
                public void onError(com.ralnevan.global.android.lang.Error error) {
                    callback.onStatus(SimpleAPIStatus.error, error);
                }

                @Override
                public void onCancel() {
                    callback.onStatus(SimpleAPIStatus.error, new com.ralnevan.global.android.lang.Error(
                            ErrorMap.FACEBOOK_CANCEL));
                }
            });
        }
    }

    /**
     * Answers synchronously from local state without a network call; status is always success, and
     * valid is false when there is no SDK object. A token the server has since rejected can still
     * read as valid here.
     */
    public static void checkSessionValid(SessionCheckCallback callback) {
        if (facebook == null) {
            callback.onSessionChecked(SimpleAPIStatus.success, false);
        } else {
            callback.onSessionChecked(SimpleAPIStatus.success, facebook.isSessionValid());
        }
    }
}
