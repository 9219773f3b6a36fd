/*
 * Holds the process-wide login session: the OAuth1 credentials, the OAuth2 token and the current
 * user, and signs users in against the "session" API. Both login methods POST the device details
 * from getLoginParameters plus either a gamertag and password or a stored auth token. A successful
 * reply goes through handleLoginResponse, which fills the credentials, persists the new auth token
 * and rebuilds the user before calling back. The auth token is kept in KeyValueStorage under a key
 * built from a fixed prefix, the server mode and the app id, so each server mode and app keeps its
 * own token. Requests built elsewhere read getCredentials and getOAuth2Token from this same
 * singleton to authorize themselves.
 */
package com.v1.ralnevan.android.us;

import android.os.Build;

import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.Ralnevan;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.ServerConfig;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.utils.Credentials;
import com.v1.ralnevan.android.utils.KeyValueStorage;
import com.v1.ralnevan.android.utils.MLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class USSessionHandler {

	/**
	 * Created lazily by getInstance on first use and then shared by every caller.
	 */
	private static USSessionHandler sInstance= null;
	/**
	 * Token and secret read by request code to sign OAuth1 requests; replaced on each successful
	 * login and by setCredentials.
	 */
	private Credentials mCredentials;
	private static String TAG = USSessionHandler.class.getSimpleName();
	private USUser mUser = null;
	/**
	 * Sent as the bearer token on OAuth2 requests such as bank requests; null until a login or
	 * setCredentials supplies it.
	 */
	private String mOAuth2Token;
	/**
	 * Joined with the server mode's string form, a dot and the app id to make the storage key,
	 * e.g. mode text M and app id A give this prefix followed by "M.A".
	 */
	private static String STORE_TOKEN_KEY_PREFIX = "com.ngmoco.plus.session.auth_token.";
	
	private USSessionHandler() 
	{
		mCredentials = new Credentials();
		
	}
	
	/**
	 * Outcomes of a login attempt: onLoginComplete after session state is updated, onLoginRequired
	 * when no usable stored token exists, onError for server or transport errors.
	 */
	public interface OnLoginRequestComplete {
		void onLoginComplete(String userID);
		void onLoginRequired();
		void onError(Error error);
	}
	
	public static USSessionHandler getInstance()
 	{
		if (sInstance == null) {
			sInstance = new USSessionHandler();
		}
		return sInstance;
	}
	
	/**
	 * Inner, non-static class, so each instance belongs to a handler; fields come from init or
	 * handleLoginResponse and may be empty strings because they are read with optString.
	 */
	public class USUser {
		public String userID;
		public String gamertag;
		public String email;
	}
	
	public Credentials getCredentials() {
		return mCredentials;
	}
	
	public String getOAuth2Token() {
		return mOAuth2Token;
	}
	
	public void setOAuth2Token(String OAuth2Token) {
		mOAuth2Token = OAuth2Token;
	}
	
	public USUser getUser() {
		return mUser;
	}

	/**
	 * Device details merged into both login requests; os_version becomes "Android/" plus the
	 * release string, and locale is the default Locale's toString, such as en_US.
	 */
	public Map<String, String> getLoginParameters() {
		String platformOSVersion = "Android/" + Build.VERSION.RELEASE;
		String devId = Platform.getInstance().getDeviceId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("timezone", "US/Pacific (PDT) offset -25200 (Daylight)"); // fixed timezone, not the device's
		params.put("device_type", "Android");
		params.put("os_version", platformOSVersion);
		params.put("id", devId);
		params.put("locale", Locale.getDefault().toString());
		return params;
	}

	
	/**
	 * Sends over HTTPS; a reply with success false becomes an Error from its "error" and
	 * "error_msg" fields (0 and empty when absent), while transport failures arrive through
	 * onError already converted by the request.
	 */
	public void loginWithUsernameAndPassword(String gamertag, String password, final OnLoginRequestComplete onComplete)
	{
		
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("gamertag", gamertag);
		params.put("password", password);
		params.putAll(getLoginParameters());
		
		USSocialPFRequest req = new USSocialPFRequest();
		req.setSecure(true);
		req.setHttpMethod("POST").setApiMethod("session").setParams(params).send(new USSocialPFResponseHandler(){
				@Override
		        public void onSuccess(JSONObject response)  {

					try {
						boolean success = response.getBoolean("success");
						if (!success) {
							int code = response.optInt("error");
							String message = response.optString("error_msg");
							onComplete.onError(new Error(code, message));
						}
						else {
							handleLoginResponse(response, onComplete);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
				@Override
		        public void onError(Error error) {
					MLog.e(TAG, "login request failure" + error.getCode() + error.getDescription());
		        	onComplete.onError(error);
		        }
			});		
	}
	
	/**
	 * Resumes with the auth token saved by an earlier login, calling onLoginRequired without any
	 * network request when none is stored.
	 */
	public void loginWithExistingSession(final OnLoginRequestComplete onComplete)
	{
		String auth_token;
		try {
			Ralnevan.ServerMode serverMode = ServerConfig.getInstance().getServerMode();
			String appKey = Platform.getInstance().getAppId();
			final String authTokenKey = STORE_TOKEN_KEY_PREFIX + serverMode + "." + appKey;
			MLog.v(TAG, authTokenKey);
			auth_token = KeyValueStorage.getStringItem(authTokenKey);		
		
			if (auth_token == null || auth_token.equals("")) {
				onComplete.onLoginRequired();
			}
			else {
			
				final HashMap<String, String>  params = new HashMap<String,String>();
				params.put("auth_token", auth_token);
				params.putAll(getLoginParameters());
				
				USSocialPFRequest req = new USSocialPFRequest();
				req.setSecure(true);
				req.setHttpMethod("POST").setApiMethod("session").setParams(params).send(new USSocialPFResponseHandler(){
						@Override
				        public void onSuccess(JSONObject response)  {
							try {
								boolean success = response.getBoolean("success");
								if (!success) {
									int code = response.optInt("error");
									String message = response.optString("error_msg");
									// Code 100 is treated as the stored token being rejected: it
									// is deleted so later attempts do not resend it, and the
									// caller is asked for a fresh login.
									if (code == 100) {
										removeAuthToken();
										onComplete.onLoginRequired();
									}
									else {
										onComplete.onError(new Error(code, message));
									}
								}
								else {
									handleLoginResponse(response, onComplete);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
				        }
						@Override
				        public void onError(Error error) {
							MLog.e(TAG, "login request failure" + error.getCode() + error.getDescription());
				        	onComplete.onError(error);
				        }
					});
			}
		}
		catch (SDKException e) {
			e.printStackTrace();
			onComplete.onLoginRequired();
		}
	}
	
	
	/**
	 * Restores a session from values the caller already has; a null response clears the current
	 * user while the credentials are still replaced.
	 */
	public void init(JSONObject response, String oauth_token, String oauth_secret, String oauth2_token, String auth_token, String appKey, String serverMode) throws JSONException {
		
		setCredentials(oauth_token, oauth_secret, oauth2_token, auth_token, appKey, serverMode);

		//setting user
		if (response != null) {
			mUser = new USUser();
			mUser.userID = response.optString("user_id");
			mUser.gamertag = response.optString("gamertag");
			mUser.email = response.optString("email");
		}
		else {
			mUser = null;
		}
	} 


	public void setCredentials(String oauth_token, String oauth_secret, String oauth2_token, String auth_token, String appKey, String serverMode)
	{
		//setting credentials
		mCredentials.setToken(oauth_token);
		mCredentials.setTokenSecret(oauth_secret);
		setOAuth2Token(oauth2_token);
		
		// serverMode must match the ServerMode string form used by the other methods, or the token
		// lands under a key loginWithExistingSession never reads.
		final String authTokenKey = STORE_TOKEN_KEY_PREFIX + serverMode + "." + appKey;
		
		KeyValueStorage.setStringItem(authTokenKey, auth_token);
		
	}

	/**
	 * Requires user_id, auth_token and a profile object, while the oauth fields default to empty
	 * strings; if a required field is missing, the exception is printed, onComplete is not called,
	 * and credentials set before the failure keep their new values.
	 */
	public void handleLoginResponse(JSONObject response, final OnLoginRequestComplete onComplete)
	{
		try {
			String userID = response.getString("user_id");
			
			mCredentials.setToken(response.optString("oauth_token"));
			mCredentials.setTokenSecret(response.optString("oauth_secret"));
			setOAuth2Token(response.optString("oauth2_token"));
			String auth_token = response.getString("auth_token");
			
			String appKey = Platform.getInstance().getAppId();
			Ralnevan.ServerMode serverMode = ServerConfig.getInstance().getServerMode();
			final String authTokenKey = STORE_TOKEN_KEY_PREFIX + serverMode + "." + appKey;			
			KeyValueStorage.setStringItem(authTokenKey, auth_token);
			
			JSONObject profile = response.getJSONObject("profile");
			
			mUser = new USUser();
			mUser.userID = userID;
			mUser.gamertag = profile.optString("gamertag");
			mUser.email = profile.optString("email");
			
			// This runs after mUser is rebuilt, so getUser() inside onLoginComplete returns the new user.
			onComplete.onLoginComplete(userID);
			
			// report the login to analytics
			long userIdNumber = Long.parseLong(userID);
			// Long.parseLong needs user_id to be a decimal number; this step runs only after
			// onLoginComplete has returned.
			AnalyticsHelper.login(userIdNumber, mUser.gamertag);
			AnalyticsHelper.reportSessionStart();
		}
		catch (SDKException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the server rejects the stored token with code 100, so the next
	 * loginWithExistingSession asks for a full login.
	 */
	public void removeAuthToken() {
		try {
			Ralnevan.ServerMode serverMode = ServerConfig.getInstance().getServerMode();
			String appKey = Platform.getInstance().getAppId();
			final String authTokenKey = STORE_TOKEN_KEY_PREFIX + serverMode + "." + appKey;
			MLog.v(TAG, authTokenKey);
			KeyValueStorage.removeItem(authTokenKey);
		}
		catch (SDKException e) {
			e.printStackTrace();
		}
	}
	
}
