/*
 * Handles login, registration, password reset and field validation against a server, using HTTP
 * clients built by the injected factory. Each login path (stored token, username and password,
 * social account) and both registration paths build a request carrying device details, post it to
 * the login or registration URL, and route the JSON reply through createLoginResponseHandler. On
 * success that handler parses the profile, updates the shared Credentials, writes them to the disk
 * cache, then notifies the default handlers and finally the caller's handler. The cred field is
 * the one piece of state every path shares: the disk cache can replace it, a successful reply
 * updates it, and logout clears it. A server error deletes the cache.
 */
package com.ralnevan.ww.android.social;

import android.content.Context;
import android.os.Build;

import com.ralnevan.global.android.data.UserData;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidConfigurationException;
import com.ralnevan.global.android.social.util.SocialAccountParams;
import com.ralnevan.global.android.util.CacheDisk;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.global.android.util.Platform;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.us.android.data.SessionData;
import com.ralnevan.us.android.data.SystemMessage;
import com.ralnevan.ww.android.network.AsyncHttpResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.IRalnevanHttpClientFactory;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.Credentials;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one Credentials object that every login path reads and updates; only the
 * cache methods are synchronized.
 */
public class USLoginRegHandler {
  private static String TAG = "USLoginRegHandler";
  /**
   * Key under which CacheDisk stores the Credentials object; ensureCacheEmpty, loadCache and
   * saveCache all use it.
   */
  private static final String CredCacheName = "__MBG_CREDENTIALS";
  /**
   * Holds the constructor's clone at first, is replaced wholesale by loadCache when a cached
   * object exists, is updated by setFromJSON on each successful reply and has its tokens cleared
   * by logout.
   */
  private Credentials cred;
  private IRalnevanHttpClientFactory clientFactory;
  private Context context;
  private String deviceId;
  private String analyticsSessionId;
  private String bootServer;
  private String appKey;
  private String appVersion;
  private String sdkVersion;
  /**
   * Notified before the per-call handler on every success or error that passes through
   * createLoginResponseHandler; no path here notifies them of a cancel.
   */
  private List<InternalOnLoginResponseHandler> defaultLoginResponseHandlerList;
  
  public USLoginRegHandler(Context context, Credentials cred, IRalnevanHttpClientFactory clientFactory, String deviceId,
      String analyticsSessionId, String bootServer, String appKey, String appVersion, String sdkVersion,
      List<InternalOnLoginResponseHandler> defaultLoginResponseHandlerList)
    throws InvalidConfigurationException {
    this.clientFactory = clientFactory;
    this.context = context;
    this.bootServer = bootServer;
    // Copies the caller's list into a new list, so later changes to that list have no effect here;
    // a null list makes addAll throw NullPointerException.
    this.defaultLoginResponseHandlerList = new ArrayList<InternalOnLoginResponseHandler>();
    this.defaultLoginResponseHandlerList.addAll(defaultLoginResponseHandlerList);
    
    MLog.v(TAG, "constructor of USLoginController called");
    if (cred == null) {
      throw new InvalidConfigurationException("Credentials cannot be null");
    }
    // The handler keeps what clone() returns rather than the caller's reference, so later
    // setFromJSON and clearTokens calls act on that object.
    this.cred = (Credentials) cred.clone();
    if (cred.getConsumerKey() == null || cred.getConsumerKey().length() == 0) {
      throw new InvalidConfigurationException("Missing consumer key");
    }
    if (cred.getConsumerSecret() == null || cred.getConsumerSecret().length() == 0) {
      throw new InvalidConfigurationException("Missing consumer secret");
    }
    this.deviceId = deviceId;
    this.analyticsSessionId = analyticsSessionId;
    this.appKey = appKey;
    this.appVersion = appVersion;
    this.sdkVersion = sdkVersion;
  }
  
  /**
   * Builds only the device and locale parameters shared by the login requests; callers add the
   * credential fields, and the HTTP method is set later (POST in sendLoginRequest, GET in
   * registerSession).
   */
  private HttpRequest createLoginHttpRequest() {
    final HttpRequest request = new HttpRequest();
    final TimeZone tz = TimeZone.getDefault();
    // The zone offset in milliseconds is divided down to whole seconds; a zone five hours behind
    // UTC gives -18000000 / 1000, sent as "offset -18000".
    request.addQueryParam("timezone", "offset " + tz.getOffset(System.currentTimeMillis()) / 1000);
    request.addQueryParam("device_type", Build.MODEL);
    request.addQueryParam("os_version", Platform.getPlatformOSVersion());
    request.addQueryParam("id", deviceId);
    String locale = Locale.getDefault().toString();
    // Locale.toString() is empty when the default locale has neither language nor country, so the
    // request falls back to en_US.
    if (locale.length() == 0) {
      locale = "en_US";
      MLog.e(TAG,"Unable to get default locale for this device, using en_US instead");
    }
    request.addQueryParam("locale", locale);
    return request;
  }
  
  /**
   * Deletes the cached credentials only if an object can be read back first; any exception is
   * logged and swallowed, so callers cannot tell whether the delete happened.
   */
  public synchronized final void ensureCacheEmpty() {
    try {
      if(CacheDisk.getObject(context, CredCacheName) != null) {
        CacheDisk.deleteFile(context, CredCacheName);
      }
    } catch (Exception e) {
      MLog.e(TAG, e.getMessage(), e);
    }
  }
  
  /**
   * Returns true only when a cached object was read; the cast sits inside the try, so an object of
   * the wrong type is logged and treated as no cache.
   */
  private final synchronized boolean loadCache() {
    try {
      Object cachedObj = CacheDisk.getObject(context, CredCacheName);
      if (cachedObj != null) {
        cred = (Credentials) cachedObj;
        return true;
      }
    }
    catch (Exception e) {
      MLog.e(TAG, e.getMessage(), e);
    }
    return false;
  }
  
  /**
   * Only IOException is caught here; anything else propagates to the caller, which inside
   * createLoginResponseHandler is reported to the handler as a parse error.
   */
  private final synchronized void saveCache() {
    try {
      CacheDisk.saveObject(context, CredCacheName, cred);
    } catch (IOException e) {
      MLog.e(TAG, "Failed to cache data with error - ", e);
    }
  }
  
  /**
   * Checks the in-memory token first and reads the disk only when there is none; true means a
   * request was sent and its result will arrive through responseHandler, false means nothing was
   * sent and the handler is never called.
   */
  public boolean tryLoginWithExistingSession(final InternalOnLoginResponseHandler responseHandler) {
    boolean z = false;
    if (cred.hasAuth_Token() || (loadCache() && cred.hasAuth_Token())) {
      loginWithExistingSession(cred.getAuth_token(), responseHandler);
      z = true;
    }
    return z;
  }
  
  private void loginWithExistingSession(final String authToken, final InternalOnLoginResponseHandler responseHandler) {
    MLog.d(TAG, "Login with existing session - bootServer: " + bootServer + " - appKey: " + appKey);
    final HttpRequest request = createLoginHttpRequest();
    // The stored token is the only credential sent; a server rejection leads to the cache being
    // deleted in createLoginResponseHandler.
    request.addQueryParam("auth_token", authToken);
    sendLoginRequest(request, createPrivateLoginResponseHandler(responseHandler));
  }

  public void loginWithUsernameAndPassword(final String username, final String password, final InternalOnLoginResponseHandler responseHandler) {
    MLog.d(TAG, "Login with Username: " + username + " - appKey: " + appKey);
    final HttpRequest request = createLoginHttpRequest();
    // The username goes to the server under the "gamertag" key.
    request.addQueryParam("gamertag", username);
    request.addQueryParam("password", password);
    sendLoginRequest(request, createPrivateLoginResponseHandler(responseHandler));
  }
  
  /**
   * Sends the social token, id, type and email; the error branch below turns two server codes into
   * onNeedsRalnevanAccount, each time with a UserData that carries the email.
   */
  public void loginWithSocialAccount(final SocialAccountParams params, final String email, String bootServer, String appKey, final InternalOnSocialLoginResponseHandler responseHandler) {
    MLog.d(TAG, "Login with social account");
    final HttpRequest request = createLoginHttpRequest();
    request.addQueryParam("social_token", params.getSocialToken());
    request.addQueryParam("social_id", params.getSocialId());
    request.addQueryParam("email", email);
    request.addQueryParam("social_type", params.getSocialType());
    
    sendLoginRequest(request,
      new PrivateOnLoginResponseHandler() {
        @Override
        public void onComplete(SessionData data, Credentials cred) {
          responseHandler.onComplete(data, cred);
        }

        @Override
        public void onCancel() {
          responseHandler.onCancel();
        }

        @Override
        public void onError(Error error, JSONObject data){
          MLog.n(TAG, "Login error with data: " + data);
          // For code 106 the error body is expected to hold gamertag and photo_url, which are
          // copied into the UserData.
          if (error.getCode() == 106) {
            UserData userdata = new UserData();
            userdata.setEmail(email);
            try {
              // If gamertag is missing the JSONException skips the photo_url line too, and the
              // handler still gets a UserData holding only the email.
              userdata.setUsername(data.getString("gamertag"));
              userdata.setPicture(data.getString("photo_url"));
            } catch (JSONException e) {
              MLog.e(TAG, "Insufficient data");
              e.printStackTrace();
            }
            responseHandler.onNeedsRalnevanAccount(error, userdata);
          } else if (error.getCode() == 117) {
            UserData userdata = new UserData();
            userdata.setEmail(email);
            responseHandler.onNeedsRalnevanAccount(error, userdata);
          } else {
            // Any other error code reaches the caller as a plain error, and the JSON body is
            // dropped.
            responseHandler.onError(error);
          }
        }
      }
    );
  }

  public interface InternalOnForgotPasswordHandler {
    void onError(Error e);

    void onComplete();
  }

  /**
   * Unlike the login paths, a client factory failure here is thrown to the caller as a
   * RuntimeException instead of being reported through the handler.
   */
  public void forgotPassword(final String emailAddress, final InternalOnForgotPasswordHandler responseHandler) {
    RalnevanHttpClient client = null;
    try {
      client = clientFactory.newClient(1);
    } catch (InvalidCredentialsConfigurationException wrappedException) {
      throw new RuntimeException("Invalid credentials", wrappedException);
    }
    String url = RalnevanRequestHelper.getForgotPassword(bootServer, appKey);
    client.setBaseURL(url);
    final HttpRequest request = new HttpRequest();
    request.setMethod("POST");
    request.addQueryParam("email", emailAddress);

    // Any successful reply counts as completion whatever its body holds; a failed connection
    // becomes NETWORK_UNAVAILABLE and a server error is passed on unchanged.
    RalnevanJsonHttpResponseHandler jsonHandler = new RalnevanJsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        responseHandler.onComplete();
      }

      @Override
      public void onFailure(Throwable th, String responseBody) {
        responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
      }

      @Override
      public void onError(Error error, JSONObject json){
        MLog.e("RalnevanJsonHttpResponseHandler","login request failure: code=" + error.getCode() + " error: " + error.getDescription()); 
        responseHandler.onError(error);
      }
    };

    client.sendRequest(request, jsonHandler);
  }

  /**
   * Clears the in-memory tokens and deletes the cache, so a later loadCache finds no stored
   * credentials.
   */
  public void logout() {
    cred.clearTokens();
    ensureCacheEmpty();
  }
  
  /**
   * Sends only the device parameters, as a GET to the login URL built from the arguments rather
   * than the fields; the outcome is only logged and neither cred nor any handler is touched.
   */
  public void registerSession(final String bootServer, final String appKey) {
    HttpRequest request = createLoginHttpRequest();
    request.setMethod("GET");

    try {
      RalnevanHttpClient client = clientFactory.newClient(1);
      String url = RalnevanRequestHelper.getLoginRequestUrl(bootServer, appKey);
      client.setBaseURL(url);
      AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
          MLog.d(TAG, "Succesfully registered for session: " + response);
        }

        @Override
        public void onFailure(Throwable e, String response) {
          MLog.e(TAG, e.getMessage(), e);
        }
      };
      client.sendRequest(request, handler);
    }
    catch (InvalidCredentialsConfigurationException e) {
      MLog.e(TAG, e.getMessage(), e);
    }
  }
  
  /**
   * Sets the method to POST for every login request; a client factory failure is reported at once
   * through the handler with a null body, before this method returns.
   */
  private void sendLoginRequest(final HttpRequest request, final PrivateOnLoginResponseHandler responseHandler) {
    try {
      RalnevanHttpClient client = clientFactory.newClient(1);
      String url = RalnevanRequestHelper.getLoginRequestUrl(bootServer, appKey);
      client.setBaseURL(url);
      request.setMethod("POST");
      client.sendRequest(request, createLoginResponseHandler(responseHandler));
    }
    catch (InvalidCredentialsConfigurationException e) {
      e.printStackTrace();
      MLog.e(TAG,e.getMessage());
      responseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT, e), null);
    }
  }
  
  /**
   * Adapts a public handler to the private interface by dropping the JSON error body that the
   * private onError receives.
   */
  private PrivateOnLoginResponseHandler createPrivateLoginResponseHandler(final InternalOnLoginResponseHandler handler) {
    return new PrivateOnLoginResponseHandler() {
      @Override
      public void onComplete(SessionData data, Credentials cred) {
        handler.onComplete(data, cred);
      }

      @Override
      public void onError(Error error, JSONObject data) {
        handler.onError(error);
      }

      @Override
      public void onCancel() {
        handler.onCancel();
      }
    };
  }
  
  private RalnevanJsonHttpResponseHandler createLoginResponseHandler(final PrivateOnLoginResponseHandler responseHandler) {
    // Captured by the anonymous handler so it can reach the outer instance's saveCache and
    // ensureCacheEmpty.
    USLoginRegHandler loginRegHandler = this;
    return new RalnevanJsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        MLog.n("RalnevanJsonHttpResponseHandler", "login response from server:" + response);
        try {
          // The profile is parsed before cred is touched, so a reply without "profile" throws
          // JSONException and leaves both the credentials and the cache unchanged.
          MBUUser user = MBUUser.createFromJson(response.getJSONObject("profile"));
          // Credentials are updated and written to disk before any handler runs, so every handler
          // sees credentials already persisted.
          cred.setFromJSON(response);
          loginRegHandler.saveCache();
          SessionData data = new SessionData();
          // The messages array is optional, and entries that are not JSON objects are skipped.
          JSONArray messageArray = response.optJSONArray("messages");
          if (messageArray != null){
            for (int i = 0; i < messageArray.length(); i++) {
              JSONObject msg = messageArray.optJSONObject(i);
              if(msg != null)
                {
                  // Create system message
                  data.messages.add(SystemMessage.fromJSON(msg));
                }
            }
          }
          data.user = user;
          // The facebook block is optional; without it facebookData stays as SessionData sets it.
          JSONObject fbjson = response.optJSONObject("facebook");
          if (fbjson != null) {
            SessionData.FacebookData fbdata = SessionData.FacebookData.fromJson(fbjson);
            data.facebookData = fbdata;
          }
          
          // If a default handler or the caller's onComplete throws, the Throwable catch below
          // sends the caller's handler a PARSE_ERROR, even after its onComplete has already run.
          for(InternalOnLoginResponseHandler defHandler:defaultLoginResponseHandlerList){
            defHandler.onComplete(data, cred);
          }
          responseHandler.onComplete(data, cred);
        } catch (JSONException e) {
          // The default handlers are not notified on this path; the caller gets a parse error with
          // a null body.
          responseHandler.onError(new Error(ErrorMap.PARSE_ERROR.getCode(), e.toString()), null);
        } catch (Throwable e) {
          MLog.e("RalnevanJsonHttpResponseHandler", "Caught exception:", e);
          responseHandler.onError(new Error(ErrorMap.PARSE_ERROR.getCode(), e.toString()), null);
        }
      }

      @Override
      public void onError(Error error, JSONObject json){
        // A server error deletes the cached credentials so a rejected token is not reused; the
        // in-memory cred is not cleared.
        loginRegHandler.ensureCacheEmpty();
        MLog.e("RalnevanJsonHttpResponseHandler","login request failure: code=" + error.getCode() + " error: " + error.getDescription());
        for(InternalOnLoginResponseHandler defHandler:defaultLoginResponseHandlerList){
          defHandler.onError(error);
        }
        responseHandler.onError(error, json);
      }
      
      @Override
      public void onFailure(Throwable th, String responseBody) {
        // A failed connection leaves the cache in place, so a later tryLoginWithExistingSession
        // can still try the stored token.
        MLog.e("RalnevanJsonHttpResponseHandler", "login request failure due to not connecting to the server: " + th.getStackTrace());
        for(InternalOnLoginResponseHandler defHandler:defaultLoginResponseHandlerList){
          defHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
        }
        responseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th), null);
      }
    };
  }
  
  /**
   * Builds the registration form: the password is sent twice, as password and as confirmation, the
   * other profile fields get fixed values, and a field/value pair repeats the gamertag.
   */
  private HttpRequest createUserParams(final MBUUser user) {
    HttpRequest userParams = new HttpRequest();
    userParams.addQueryParam("user[gamertag]", user.getGamertag());
    userParams.addQueryParam("user[email]", user.getEmail());
    userParams.addQueryParam("user[password]", user.getPassword());
    userParams.addQueryParam("user[password_confirmation]", user.getPassword());
    userParams.addQueryParam("user[age_restricted]", "0");
    userParams.addQueryParam("user[motto]", "");
    userParams.addQueryParam("user[birth_date]", "1906-4-0");
    userParams.addQueryParam("user[opt_in]", user.isOptIn() ? "1" : "0");
    userParams.addQueryParam("user[first_name]", "");
    userParams.addQueryParam("user[last_name]", "");
    
    userParams.addQueryParam("field", "gamertag");
    userParams.addQueryParam("value", user.getGamertag());
    
    // Device and locale information
    final TimeZone tz = TimeZone.getDefault();
    userParams.addQueryParam("timezone", "offset " + tz.getOffset(System.currentTimeMillis()) / 1000);
    userParams.addQueryParam("device_type", Build.MODEL);
    userParams.addQueryParam("os_version", Platform.getPlatformOSVersion());
    userParams.addQueryParam("id", deviceId);
    // Unlike createLoginHttpRequest, an empty default locale is sent as is, with no en_US
    // fallback.
    userParams.addQueryParam("locale", Locale.getDefault().toString());
    
    return userParams;
  }
  
  /**
   * Adds the social fields to the given request and returns that same object.
   */
  private HttpRequest addSocialParams(final HttpRequest httpRequest, SocialAccountParams params) {
    httpRequest.addQueryParam("social_account[social_type]", params.getSocialType());
    httpRequest.addQueryParam("social_account[social_id]", params.getSocialId());
    httpRequest.addQueryParam("social_account[social_token]", params.getSocialToken());
    return httpRequest;
  }
  
  /**
   * The reply is handled like a login reply, so a successful registration also stores the returned
   * credentials and notifies the default handlers.
   */
  public void registerNewUser(final MBUUser user, InternalOnLoginResponseHandler onLoginResponseHandler) {
    HttpRequest request = createUserParams(user);
    RalnevanHttpClient client = null;
    try {
      client = clientFactory.newClient(1);
    }
    catch (InvalidCredentialsConfigurationException e) {
      e.printStackTrace();
      MLog.e("USRegistrationHandler",e.getMessage());
      onLoginResponseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT, e));
      return;
    }
    String url = RalnevanRequestHelper.getRegistrationUrl(bootServer, appKey);
    client.setBaseURL(url);
    request.setMethod("POST");
    client.sendRequest(request, createLoginResponseHandler(createPrivateLoginResponseHandler(onLoginResponseHandler)));
  }

  /**
   * Same as registerNewUser, with the social account fields added to the form.
   */
  public void registerNewUserWithSocialAccount(final MBUUser user, final SocialAccountParams params, InternalOnLoginResponseHandler onLoginResponseHandler) {
    HttpRequest request = createUserParams(user);
    request = addSocialParams(request, params);
    RalnevanHttpClient client = null;
    try {
      client = clientFactory.newClient(1);
    }
    catch (InvalidCredentialsConfigurationException e) {
      e.printStackTrace();
      MLog.e("USRegistrationHandler",e.getMessage());
      onLoginResponseHandler.onError(new Error(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT, e));
      return;
    }
    String url = RalnevanRequestHelper.getRegistrationUrl(bootServer, appKey);
    client.setBaseURL(url);
    request.setMethod("POST");
    client.sendRequest(request, createLoginResponseHandler(createPrivateLoginResponseHandler(onLoginResponseHandler)));
  }

  /**
   * A client factory failure is thrown to the caller rather than reported through the callback.
   */
  public void validateGamerTag(String gamerTag,
      final IRalnevanHttpResponseHandler.OnValidateGamerTagResponseHandler callback)
      throws InvalidCredentialsConfigurationException {
    HttpRequest request = new HttpRequest();
    request.addQueryParam("field", "gamertag");
    request.addQueryParam("value", gamerTag);
    RalnevanHttpClient client = clientFactory.newClient(1);
    client.setBaseURL(RalnevanRequestHelper.getValidateGamerTagRequestUrl(bootServer, appKey));
    request.setMethod("POST");
    client.sendRequest(request,
      new RalnevanJsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
          handleJSONBody(response);
        }

        @Override
        public void onError(Error error, JSONObject json){
          // When the error body cannot be handled, its error is reported here; a body with
          // suggestions or a parse failure has already reached the callback.
          if (!handleJSONBody(json)) {
            // The error body may still carry a result or suggestions; report the error only if it doesn't.
            callback.onError(error);
          }
        }
        
        /**
         * Returns true if the response was handled successfully.
         */
        private boolean handleJSONBody(JSONObject response) {
          // Returns false only when success is false and there is no suggestions array; a parse
          // failure is already reported through the callback and counts as handled, so the error
          // is not reported twice. For {"success":false,"suggestions":["ab1","ab2"]} the callback
          // gets onSuggestions with a list holding ab1 and ab2.
          boolean handled = true;
          try {
            // A missing or non-boolean "success" throws JSONException, which becomes a
            // PARSE_ERROR.
            boolean success = response.getBoolean("success");
            if(success) {
              callback.onSuccess();
            } else {
              // Extract list of suggestions
              JSONArray jsonSuggestions = response.optJSONArray("suggestions");
              if(jsonSuggestions == null) {
                // The response was neither successful nor did it have suggestions.. so we didn't actually handle it. 
                handled = false;
              } else {
                ArrayList<String> suggestion = new ArrayList<String>();
                for (int i = 0; i < jsonSuggestions.length(); i++) {
                  suggestion.add(jsonSuggestions.getString(i));
                }
                callback.onSuggestions(suggestion);
              }
            }
          } catch (JSONException e) {
            MLog.e("RalnevanJsonHttpResponseHandler", e.getMessage());
            callback.onError(new Error(ErrorMap.PARSE_ERROR, e));
          }
          return handled;
        }

        @Override
        public void onFailure(Throwable th, String content) {
          callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
        }
      }
    );
  }

  /**
   * Only the outcome matters here: any successful reply counts as valid, and the response body is
   * not read.
   */
  public void validateEmail(String email,
      final IRalnevanHttpResponseHandler.OnValidateEmailResponseHandler callback)
      throws InvalidCredentialsConfigurationException {
    HttpRequest request = new HttpRequest();
    request.addQueryParam("field", "email");
    request.addQueryParam("value", email);
    RalnevanHttpClient client = clientFactory.newClient(1);
    client.setBaseURL(RalnevanRequestHelper.getValidateGamerTagRequestUrl(bootServer, appKey));
    request.setMethod("POST");
    client.sendRequest(request,
      new RalnevanJsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
          callback.onSuccess();
        }

        @Override
        public void onError(Error error, JSONObject json){
          callback.onError(error);
        }
        
        @Override
        public void onFailure(Throwable th, String content) {
          callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, th));
        }
      }
    );
  }

  /**
   * The callbacks the public login methods use; no path in this class calls onCancel, and the
   * adapters only forward it.
   */
  public interface InternalOnLoginResponseHandler {
    void onComplete(SessionData data, Credentials cred);

    void onError(Error error);

    void onCancel();

  }
  
  /**
   * Adds the case where a social login needs a Ralnevan account. The UserData always carries the
   * email.
   */
  public interface InternalOnSocialLoginResponseHandler extends InternalOnLoginResponseHandler {
    /**
     * Called only from loginWithSocialAccount, for server error codes 106 and 117.
     */
    void onNeedsRalnevanAccount(Error error, UserData userdata);
  }
  
  /**
   * Like the public handler, but onError also gets the server's JSON body, which is null after a
   * parse error, a failed connection or a client factory failure.
   */
  private interface PrivateOnLoginResponseHandler {
    void onComplete(SessionData data, Credentials cred);

    void onError(Error error, JSONObject data);

    void onCancel();

  }
}
