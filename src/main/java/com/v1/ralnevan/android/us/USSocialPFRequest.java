/*
 * Builds and sends one HTTP call to the social or bank server and delivers the outcome as a parsed
 * JSON object or an Error. Callers chain the setters and then call send, which signs the
 * parameters with the session's OAuth1 credentials or adds its OAuth2 bearer token, picks the
 * client method from the HTTP method string and wraps the reply. Failures such as a JSON error
 * body, an HTTP status or a network exception become an Error with a numeric code.
 * sendWithRetrySession adds one recovery path: on a 401 it resumes the session through
 * USSessionHandler and resends the same request once.
 */
package com.v1.ralnevan.android.us;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.utils.DonkeyOAuth;
import com.v1.ralnevan.android.utils.MLog;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class USSocialPFRequest {

	private USServerConfig mConfig;
	private boolean mSecure;
	private String mHttpMethod;
	private String mApiMethod;
	private Map<String,String> mParams;
	private String mApiDomain;
	/**
	 * Chooses the Authorization header in send: an OAuth1 signature, an OAuth2 bearer token, or no
	 * header for None.
	 */
	private authenticationTypes mAuthenticationType;
	/**
	 * Each request owns its own client, so headers added in send apply only to this request.
	 */
	private AsyncHttpClient mClient;
	/**
	 * When set, a POST sends this string as a UTF-8 JSON body instead of the form parameters.
	 */
	private String mPostBody;
	
	static final public String JSON_CONTENT_TYPE = "application/json; charset=utf-8";
	
	private static String TAG = USSocialPFRequest.class.getSimpleName();
	
	enum authenticationTypes
	{
		OAuth1, OAuth2, None
	}
	
	/**
	 * Defaults are GET, an empty API method, no parameters, the social host and OAuth1 signing;
	 * mSecure starts false, so the URL uses http until setSecure(true).
	 */
	public USSocialPFRequest() {
		  try {
			mConfig = (USServerConfig)USServerConfig.getInstance();
		} catch (SDKException e1) {
			e1.printStackTrace();
		}
		  mHttpMethod = "GET";
		  mApiMethod = "";
		  mParams = null; 
		  mClient = new AsyncHttpClient();
		  mApiDomain = mConfig.getSocialServerHost();
		  mAuthenticationType = authenticationTypes.OAuth1;
	}
	
	/**
	 * Same defaults except the bank host, OAuth2 bearer auth and HTTPS; if the config lookup
	 * throws, the request keeps the constructor's social-host defaults.
	 */
	public static USSocialPFRequest newBankRequest() {
		USSocialPFRequest req = new USSocialPFRequest();
		try {
			USServerConfig config = (USServerConfig)USServerConfig.getInstance();
			req.setApiDomain(config.getBankServerHost());
			req.setAuthenticationType(authenticationTypes.OAuth2);
			req.setSecure(true);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return req;
	}

	
	private void setAuthenticationType(authenticationTypes authType) {
		mAuthenticationType = authType;
	}
	
	/**
	 * Setters return this so a request can be built in one chain ending in send; send compares the
	 * method case-sensitively against "GET", "POST" and "PUT".
	 */
	public USSocialPFRequest setHttpMethod(String httpMethod)
	{
		mHttpMethod = httpMethod; 
		return this;
	}
	
	public USSocialPFRequest setApiMethod(String apiMethod)
	{
		mApiMethod = apiMethod; 
		return this;
	}
	
	public USSocialPFRequest setParams(Map<String,String> params)
	{
		mParams = params;
		return this;
	}
	
	public USSocialPFRequest setSecure(boolean secure)
	{
		mSecure = secure;
		return this;
	}
	
	/**
	 * For app id A, app version 2.0 and SDK version 3.1 this gives "A/2.0 Ralnevan/3.1".
	 */
	private String getUserAgent() {
		
		String appKeyString = Platform.getInstance().getAppId();
		String appVersion = Platform.getInstance().getAppVersionName();
		String sdkVersion = Platform.getInstance().getSdkVersion();
		
		return appKeyString + "/" + appVersion 
				+ " Ralnevan/" + sdkVersion;
	}
	
	private String getApiDomain() {
		return mApiDomain;
	}
	
	public void setApiDomain(String apiDomain) {
		mApiDomain = apiDomain;
	}
	
	
	private String getRequestURL()
	{
		
		String apiVersion = "1";
		String appKeyString = Platform.getInstance().getAppId();
		
		String url = (mSecure ? "https://" : "http://") + getApiDomain() + "/" + apiVersion + "/" + appKeyString + "/" + mApiMethod;
		
		return url;
	}
	
	/**
	 * Only a 401 triggers recovery; after a successful resume the request goes out again through
	 * plain send, so any second failure, including another 401, goes straight to callback and the
	 * retry happens at most once.
	 */
	public void sendWithRetrySession(final USSocialPFResponseHandler callback) {
		send(new USSocialPFResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				callback.onSuccess(response);
			}
			@Override
			public void onError(final Error error) {
				MLog.v(TAG, "error : " + error);
				if (error.getCode() == 401) {
					MLog.v(TAG, "session expired");
					USSessionHandler sh = USSessionHandler.getInstance();
					sh.loginWithExistingSession(new USSessionHandler.OnLoginRequestComplete() {
						@Override
						public void onLoginComplete(String userID) {
							send(new USSocialPFResponseHandler() {
								@Override
								public void onSuccess(JSONObject response) {
									callback.onSuccess(response);
								}
								@Override
								public void onError(Error error) {
									callback.onError(error);
								}
							});
						}
						
						// With no stored token the original 401 is reported rather than a login
						// prompt.
						@Override
						public void onLoginRequired() {
							callback.onError(error);
						}
						
						@Override
						public void onError(Error error) {
							callback.onError(error);
						}
					});
				}
				else {
					callback.onError(error);
				}
			}
		});
	}
	
	
	public void send(final USSocialPFResponseHandler callback)
	{
		
		final String url = getRequestURL();
		
		MLog.d(TAG, mHttpMethod + " " + url);
		
		DonkeyOAuth authobj = new DonkeyOAuth();	
		
		
		//building xoauth params
		TreeMap<String, String> xoauthParams = new TreeMap<String, String>();
		// Parameters are copied into a TreeMap so the signer receives them sorted by key.
		if (mParams != null) {
			Iterator<String> it = mParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = mParams.get(key);
				xoauthParams.put(key, value);
			}
			MLog.d(TAG, "params: " + mParams.keySet().toString());
			MLog.v(TAG, "xoauth params: " + xoauthParams.keySet().toString());
		}
		
		// Signing reads whatever credentials the session singleton holds at the moment send runs.
		authobj.setCredentials(USSessionHandler.getInstance().getCredentials());
		
		authobj.completeRequest(mHttpMethod, url, xoauthParams);
		
		mClient.setUserAgent(getUserAgent());		
		mClient.addHeader("Accept", "application/json");
		
		//adding auth header
		String authorizationHeader = null;
		if (mAuthenticationType == authenticationTypes.OAuth1) {
			authorizationHeader = authobj.getAuthorizationHeader();
		}
		else if (mAuthenticationType == authenticationTypes.OAuth2) {
			// Reads the session's current OAuth2 token, which is null before any login or
			// setCredentials.
			authorizationHeader = "bearer: " + USSessionHandler.getInstance().getOAuth2Token();
		}
		if (authorizationHeader != null) {
			mClient.addHeader("Authorization", authorizationHeader);
			MLog.v(TAG, "Authorization header set");
		}
		
		//response handling
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		    // Runs asynchronously after send returns; a successful body that is not valid JSON is
		    // reported as Error 500.
		    @Override
		    public void onSuccess(String response) {
		    	
		    	MLog.d(TAG, "response:"+response);
		    	//convert response to json object
		    	JSONObject json;
				try {
					json = new JSONObject(response);
					callback.onSuccess(json);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(new Error(500, "error parsing json response"));
				}
		    	
		    }
		    @Override
		    public void onFailure(Throwable error, String message)  {
		    	
		    	MLog.e(TAG, "sending request failure " + message + "req:"+mHttpMethod+" "+url+mParams.keySet().toString());
		    	Error err = null;
		    	
	    		// message holds the failed response body. A body with an "Error" object is read in
	    		// the bank format; otherwise optBoolean gives false when "success" is absent.
	    		if (message != null && message.length() > 0) {
	    			//populating error from response
			    	try {
						JSONObject json = new JSONObject(message);
						//the session error format
						boolean success = json.optBoolean("success");
						JSONObject errorjson = json.optJSONObject("Error");
						//the bank error format
						if (errorjson != null) {
				    		// Bank format, e.g. {"Error":{"Code":7,"Message":"m"}} gives Error(7,
				    		// "m"); it is checked before "success", and a missing Code or Message
				    		// throws and leaves err null.
				    		err = new Error(errorjson.getInt("Code"), errorjson.getString("Message"));
				    	}
						else if (!success )
				    	{
							// Reached when there is no Error object and success is false or
							// absent; a body with success true leaves err null and falls through
							// to the exception mapping below.
							int code = json.optInt("error");
							String msg = json.optString("error_msg");
							err = new Error(code, msg);
				    	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}
	    		//populating from error object
	    		if (err == null) {
		    		// HttpResponseException is itself an IOException, so it is tested first to
		    		// keep the HTTP status, such as the 401 that sendWithRetrySession looks for.
		    		if (error instanceof HttpResponseException) {
		    			HttpResponseException httpError = (HttpResponseException)(error);
		    			err = new Error(httpError.getStatusCode(),"response error. status code is " + httpError.getStatusCode());
		    		}
			    	else if (error instanceof IOException)
			    	{
			    		err = new Error(500,"network connection is not avaiable");
			    	}
			    	else if (error instanceof HttpHostConnectException)			    			
			    	{
			    		err = new Error(500,"network connection is not avaiable");
			    	}
			    	else
			    	{
			    		err = new Error(500,"an unknown error occured.");
			    		error.printStackTrace();
			    	}
	    		}	    	
		    	callback.onError(err);
		    	
		    }
		};
		
		
		//preparing params
		if (mParams==null) {
			// An empty map replaces null so RequestParams can be built and the failure log can
			// read the keys.
			mParams = new HashMap<String, String>();
		}
		RequestParams rparams = new RequestParams(mParams);
		
		
		// Any other method string, including lowercase "get", sends nothing and no callback fires.
		if (mHttpMethod.equals("GET"))
		{
			mClient.get(url, rparams, responseHandler);			
		}
		else if(mHttpMethod.equals("POST")) {
		
			if(null != mPostBody)
			{
				MLog.v(TAG, "POSTBODY = " + mPostBody);
				try {
					// The JSON body replaces the form parameters, though those parameters were
					// still included in the OAuth signature above.
					mClient.post(null, url, new StringEntity(mPostBody, "UTF-8"), JSON_CONTENT_TYPE, responseHandler);
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				}
			}
			else {
				mClient.post(url, rparams, responseHandler);
			}
				
			
		}
		else if(mHttpMethod.equals("PUT")) {
			mClient.put(url, rparams, responseHandler);
		}
	}
	
	public USSocialPFRequest setPostBody(String postBody) {
		mPostBody = postBody;
		return this;
	}
	
}
