/*
 * Signs a user in against a boot server, either with an existing auth token or with a gamertag and
 * password, and also requests password-reset emails. Each request builds RequestParams, creates a
 * RalnevanHttpClient from the stored Credentials, posts to a URL derived from bootServer and
 * appKey, and routes the asynchronous outcome to a caller-supplied callback. A successful login
 * updates the same Credentials object the handler holds, and that object is then handed to the
 * callback along with the parsed user. The Credentials and device id are the only state, and they
 * travel through a Parcel so the handler can be passed between Android components.
 */
package com.ralnevan.ww.android.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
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

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class USLoginHandler implements Parcelable {

    /**
     * Callback for login and registration outcomes; neither handler here ever calls onCancel, only
     * onComplete and onError.
     */
    public static interface InternalOnLoginResponseHandler {
        public void onComplete(User user, Credentials cred);

        public void onError(Error error);

        public void onCancel();
    }

    public static interface InternalOnForgotPasswordHandler {

        public void onComplete();

        public void onError(Error error);

    }

    private static String TAG = "USLoginHandler";

    /**
     * Validated by the public constructor and shared by every request; successful logins overwrite
     * its contents through setFromJSON, so callers receive the refreshed object.
     */
    private Credentials cred;
    private String deviceId;

    /**
     * Checks run in order (null credentials, then a null or empty consumer key, then a null or
     * empty consumer secret) and the first failure throws; deviceId is stored without any check.
     */
    public USLoginHandler(
            Credentials cred,
            String deviceId) throws InvalidConfigurationException {
        MLog.v(TAG, "constructor of USLoginController called");
        if (cred == null) {
            throw new InvalidConfigurationException("Credentials cannot be null");
        }
        if (cred.getConsumerKey() == null || cred.getConsumerKey().length() == 0) {
            throw new InvalidConfigurationException("Missing consumer key");
        }
        if (cred.getConsumerSecret() == null || cred.getConsumerSecret().length() == 0) {
            throw new InvalidConfigurationException("Missing consumer secret");
        }
        setCred(cred);
        setDeviceId(deviceId);
    }

    /**
     * Builds the device fields shared by both login paths. Each call reads the current default
     * time zone and locale, so a change to either between logins shows up in the next request; a
     * default locale of English/US, for example, yields the value en_US.
     */
    private RequestParams createLoginRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("timezone", TimeZone.getDefault().getDisplayName());
        requestParams.put("device_type", Platform.getPlatformOS());
        requestParams.put("os_version", Platform.getPlatformOSVersion());
        requestParams.put("id", getDeviceId());
        requestParams.put("locale", Locale.getDefault().toString());
        return requestParams;
    }

    public void checkLoginStatus() {

    }

    /**
     * Adds only auth_token to the shared device fields; the token itself is never logged, only
     * bootServer and appKey.
     */
    public void loginWithExistingSession(String authToken, String bootServer, String appKey,
            InternalOnLoginResponseHandler responseHandler) {
        MLog.d(TAG, "Login with existing session - bootServer: " + bootServer + " - appKey: " + appKey);

        RequestParams requestParams = createLoginRequestParams();
        requestParams.put("auth_token", authToken);

        sendLoginRequest(requestParams, bootServer, appKey, responseHandler);
    }

    /**
     * Sends gamertag and password alongside the device fields; the log line carries the username
     * and appKey but not the password.
     */
    public void loginWithUsernameAndPassword(String username, String password, String bootServer, String appKey,
        InternalOnLoginResponseHandler responseHandler) {
        MLog.d(TAG, "Login with Username: " + username + " - appKey: " + appKey);

        RequestParams requestParams = createLoginRequestParams();
        requestParams.put("gamertag", username);
        requestParams.put("password", password);

        sendLoginRequest(requestParams, bootServer, appKey, responseHandler);
    }

    /**
     * Success ignores the response body. Network failures, server error responses and credential
     * configuration failures reach responseHandler.onError.
     */
    public void forgotPassword(String emailAddress, String bootServer, String appKey,
            final InternalOnForgotPasswordHandler responseHandler) {
        RalnevanHttpClient client;
        try {
            // A client is built per request from the current Credentials; if construction throws,
            // nothing is posted and the catch maps the failure to
            // COMMON_APIMETHOD_MISSING_ARGUMENT.
            client = new RalnevanHttpClient(getCred());
            // send request
            String url = RalnevanRequestHelper.getForgotPassword(bootServer, appKey);
            // Only the email field is posted; the device fields that login sends are not included
            // here.
            RequestParams requestParams = new RequestParams();
            requestParams.put("email", emailAddress);

            client.post(url, requestParams, new RalnevanJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    responseHandler.onComplete();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Every transport failure becomes NETWORK_UNAVAILABLE with the cause attached;
                    // the content argument is dropped.
                    responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
                }

                @Override
                public void onError(Error error, JSONObject errorResponse) {
                    MLog.e("RalnevanJsonHttpResponseHandler",
                            "login request failure: code=" + error.getCode() + " error: "
                                    + error.getDescription());
                    responseHandler.onError(error);
                }
            });
        } catch (InvalidCredentialsConfigurationException e) {
            e.printStackTrace();
            MLog.e(TAG, e.getMessage());
            responseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT, e));
        }
    }

    /**
     * Shared by both login entry points: the credential-configuration exception is turned into an
     * onError callback with COMMON_APIMETHOD_MISSING_ARGUMENT rather than propagating to the
     * caller.
     */
    private void sendLoginRequest(RequestParams requestParams, String bootServer, String appKey, InternalOnLoginResponseHandler responseHandler) {
        RalnevanHttpClient client;
        try {
            client = new RalnevanHttpClient(getCred());
            // send request
            String url = RalnevanRequestHelper.getLoginRequestUrl(bootServer, appKey);
            client.post(url, requestParams, createLoginResponseHandler(responseHandler));

        } catch (InvalidCredentialsConfigurationException e) {
            e.printStackTrace();
            MLog.e(TAG, e.getMessage());
            responseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT, e));
        }
    }

    /**
     * Adapts the network callbacks to InternalOnLoginResponseHandler: success parses the body,
     * connection failures become NETWORK_UNAVAILABLE, and server error responses pass through
     * unchanged.
     */
    private RalnevanJsonHttpResponseHandler createLoginResponseHandler(final InternalOnLoginResponseHandler responseHandler) {
        return new RalnevanJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                MLog.d("RalnevanJsonHttpResponseHandler",
                        "login response from server:" + response);
                try {
                    // The profile is parsed before the credentials are touched, so a body without
                    // a profile object raises JSONException and leaves the stored Credentials
                    // unchanged.
                    MBUUser user = MBUUser.createFromJson(response.getJSONObject("profile"));
                    // Updates the held Credentials in place from the whole response; getCred() is
                    // read when the reply arrives, so a setCred call made in between decides which
                    // object is updated and returned.
                    getCred().setFromJSON(response);
                    responseHandler.onComplete(user, getCred());
                } catch (JSONException e) {
                    // Parse failures carry the PARSE_ERROR code and the exception text rather than
                    // the exception object.
                    responseHandler.onError(new Error(ErrorMap.PARSE_ERROR.getCode(), e.toString()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                MLog.e("RalnevanJsonHttpResponseHandler",
                        "login request failure due to not connecting to the server: "
                                + error.getStackTrace());
                responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
            }

            @Override
            public void onError(Error error, JSONObject errorResponse) {
                MLog.e("RalnevanJsonHttpResponseHandler",
                        "login request failure: code=" + error.getCode() + " error: "
                                + error.getDescription());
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor, which reads cred first and deviceId second;
     * changing one side alone would misread the stream.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cred, flags);
        dest.writeString(deviceId);
    }

    public static final Parcelable.Creator<USLoginHandler> CREATOR = new Parcelable.Creator<USLoginHandler>() {
        public USLoginHandler createFromParcel(Parcel in) {
            return new USLoginHandler(in);
        }

        public USLoginHandler[] newArray(int size) {
            return new USLoginHandler[size];
        }
    };

    /**
     * Restores state from a Parcel without repeating the consumer key and secret checks that the
     * other constructor performs.
     */
    public USLoginHandler(Parcel in) {
        cred = in.readParcelable(Credentials.class.getClassLoader());
        deviceId = in.readString();
    }

}
