/*
 * Registers a new user and checks whether a gamertag is available, posting to URLs built from the
 * boot server and app key fixed at construction. registerNewUser posts user fields plus device
 * details and treats the reply like a login: the profile becomes an MBUUser and the response
 * refreshes the held Credentials before both reach the login callback. validateGamerTag posts only
 * the gamertag and reads the JSON body, whether it arrives as a success or as an error response,
 * to report validity, suggested alternatives or an error. Each request builds its own
 * RalnevanHttpClient from the shared Credentials.
 */
package com.ralnevan.ww.android.social;

import android.util.Log;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidConfigurationException;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.global.android.util.Platform;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.network.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;
import com.ralnevan.ww.android.network.RequestParams;
import com.ralnevan.ww.android.network.util.Credentials;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USRegistrationHandler {

    final String TAG = "USRegistrationHandler";

    /**
     * Package-private and replaceable through setCred; response handlers read it when the reply
     * arrives, not when the request is sent.
     */
    Credentials cred;
    /**
     * The constructor always overwrites this default, possibly with null.
     */
    private String deviceId = "";
    private String bootServer;
    private String appKey;

    /**
     * Applies the same ordered checks as the login handler's constructor; deviceId, bootServer and
     * appKey are stored unchecked and feed every later request.
     */
    public USRegistrationHandler(Credentials cred, 
            String deviceId,
            String bootServer,
            String appKey) throws InvalidConfigurationException {
        if (cred == null) {
            throw new InvalidConfigurationException("Credentials cannot be null");
        }
        if (cred.getConsumerKey() == null || cred.getConsumerKey().length() == 0) {
            throw new InvalidConfigurationException("Missing consumer key");
        }
        if (cred.getConsumerSecret() == null || cred.getConsumerSecret().length() == 0) {
            throw new InvalidConfigurationException("Missing consumer secret");
        }
        this.cred = cred;
        this.deviceId = deviceId;
        this.bootServer = bootServer;
        this.appKey = appKey;
    }

    /**
     * Combines the nested user[...] fields, the same field/value pair that validateGamerTag sends,
     * and the same device fields the login handler sends. The password is sent twice so the
     * confirmation always matches, and opt_in maps true to "1" and false to "0"; age restriction
     * and motto are fixed values rather than taken from the user.
     */
    private RequestParams createUserParams(MBUUser user) {
        RequestParams userParams = new RequestParams();
        userParams.put("user[gamertag]", user.getGamertag());
        userParams.put("user[email]", user.getEmail());
        userParams.put("user[password]", user.getPassword());
        userParams.put("user[password_confirmation]", user.getPassword());
        userParams.put("user[age_restricted]", "0");
        userParams.put("user[motto]", "");
        userParams.put("user[birth_date]", "1906-4-0");
        userParams.put("user[opt_in]", user.isOptIn() ? "1" : "0");

        userParams.put("field", "gamertag");
        userParams.put("value", user.getGamertag());
                
        userParams.put("timezone", TimeZone.getDefault().getDisplayName());
        userParams.put("device_type", Platform.getPlatformOS());
        userParams.put("os_version", Platform.getPlatformOSVersion());
        userParams.put("id", deviceId);
        userParams.put("locale", Locale.getDefault().toString());
        return userParams;
    }

    /**
     * If client construction fails, the error goes to onError as
     * COMMON_APIMETHOD_MISSING_ARGUMENT, and the early return skips building the URL and posting.
     */
    public void registerNewUser(MBUUser user, final USLoginHandler.InternalOnLoginResponseHandler onLoginResponseHandler) {
        RequestParams requestParams = createUserParams(user);
        RalnevanHttpClient client = null;
        try {
            client = new RalnevanHttpClient(cred);
        } catch (InvalidCredentialsConfigurationException e) {
            e.printStackTrace();
            MLog.e(TAG, e.getMessage());
            onLoginResponseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT, e));
            return;
        }

        String url = RalnevanRequestHelper.getRegistrationUrl(bootServer, appKey);
        client.post(url, requestParams, createLoginResponseHandler(onLoginResponseHandler));
    }

    /**
     * Uses the same mapping as the login handler's adapter, except that parse errors pass the
     * JSONException itself to Error and nothing is logged for network or server failures.
     */
    private RalnevanJsonHttpResponseHandler createLoginResponseHandler(final USLoginHandler.InternalOnLoginResponseHandler responseHandler) {
        return new RalnevanJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    MBUUser user = MBUUser.createFromJson(response.getJSONObject("profile"));
                    // The profile is read first, so a body lacking it fails before the credentials
                    // are modified; on success the shared Credentials object is updated in place
                    // and passed on.
                    getCred().setFromJSON(response);
                    responseHandler.onComplete(user, getCred());
                } catch (JSONException e) {
                    Log.e("RalnevanJsonHttpResponseHandler", e.getMessage());
                    responseHandler.onError(new Error(ErrorMap.PARSE_ERROR, e));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
            }

            @Override
            public void onError(Error error, JSONObject errorResponse) {
                responseHandler.onError(error);
            }
        };
    }

    public Credentials getCred() {
        return cred;
    }

    public void setCred(Credentials cred) {
        this.cred = cred;
    }
    
    /**
     * Unlike registerNewUser, a credential problem here is thrown to the caller instead of
     * reaching the callback, and nothing is posted in that case.
     */
    public void validateGamerTag(String gamerTag, final IRalnevanHttpResponseHandler.OnValidateGamerTagResponseHandler callback) 
            throws InvalidCredentialsConfigurationException {
        
        // create request params
        RequestParams params = new RequestParams();
        params.put("field", "gamertag");
        params.put("value", gamerTag);
        
        // construct client
        RalnevanHttpClient client = new RalnevanHttpClient(cred);
        client.post(RalnevanRequestHelper.getValidateGamerTagRequestUrl(bootServer, appKey), 
                params, 
                new RalnevanJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // handle JSON response body
                        if (!handleJSONBody(response)) {
                            // Reached only for a body such as {"success":false} that has no
                            // suggestions array, which counts as malformed even though the request
                            // itself succeeded.
                            callback.onError(new Error(ErrorMap.PARSE_ERROR,
                                    new JSONException("No suggestions in response")));
                        }
                    }
                    
                    // Returns false only when success is false and no suggestions array is
                    // present. Every other path, including a JSONException, has already notified
                    // the callback and returns true, so callers never report twice. For example,
                    // {"success":false,"suggestions":["ace1","ace2"]} calls onSuggestions with
                    // those two strings, while a body with no success key throws and reports
                    // PARSE_ERROR.
                    private boolean handleJSONBody(JSONObject response) {
                        boolean handled = true;
                        // check if the gamer tag is valid
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                // valid
                                callback.onSuccess();
                            } else {
                                // check if there are suggestions
                                JSONArray jsonSuggestions = response.optJSONArray("suggestions");
                                // optJSONArray returns null for an absent or non-array value; an
                                // empty array is different and still calls onSuggestions with an
                                // empty list.
                                if (jsonSuggestions == null) {
                                    // the response did not contain "suggestions", 
                                    // signalling a server-side error
                                    handled = false;
                                } else {
                                    ArrayList<String> suggestion = new ArrayList<String>();
                                    for (int i = 0; i < jsonSuggestions.length(); ++i) {
                                        suggestion.add(jsonSuggestions.getString(i));
                                    }
                                    callback.onSuggestions(suggestion);
                                }
                            }
                        } catch (JSONException e) {
                            // JSON response body received, but response 
                            // isn't in the expected JSON format
                            Log.e("RalnevanJsonHttpResponseHandler", e.getMessage());
                            callback.onError(new Error(ErrorMap.PARSE_ERROR, e));
                        }
                        
                        return handled;
                    }
                    
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // any OSI-level error is mapped to NETWORK_UNAVAILABLE
                        callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
                    }
                    
                    @Override
                    public void onError(Error error, JSONObject errorResponse) {
                        // we got an error response from the server:
                        // (1) try to handle the JSON response body as we got 
                        //     a JSON body from the server
                        // (2) if (1) fails, fall back to default error handling
                        if (!handleJSONBody(errorResponse)) {
                            // Reached only when the error body held a false success flag and no
                            // suggestions; a body lacking the success key was already reported as
                            // PARSE_ERROR instead of this server error.
                            callback.onError(error);
                        }
                    }
        });
    }
}
