/*
 * Creates a server session in two chained HTTP steps and reports the outcome through
 * OnCreateSessionComplete. createSession fetches a request token, has Auth authorize it to get a
 * verifier, then sendVerifier posts the verifier, the token and a hashed device id, and expects a
 * session id back. Each step posts the shared timeout task on a Handler and sets state. Its
 * response callbacks remove that task. If the task does run while state names a step, it cancels
 * the requests and forces an exit dialog. The persistent cookie store is shared with the HTTP
 * client, and its cookies can be copied into the WebView.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSessionHandler {
	private static String TAG = "LoginSessionHandler";
	/**
	 * 30 * 1000 = 30000 ms, so each step waits 30 seconds before the timeout task runs.
	 */
	private static int NETWORK_TIMEOUT_MSEC = 30 * 1000;
	
	/**
	 * The timeout task reads this value. It is AUTHORIZING during the token fetch,
	 * SENDING_VERIFIER during the session post, and NONE after construction or cancelRequests.
	 */
	public enum ConnectionState {
		NONE, AUTHORIZING, SENDING_VERIFIER
	}
	
	public interface OnCreateSessionComplete {
		public void onSuccess(String sessionId);
		public void onError(WGFError error);
	}
	
	private ConnectionState state;
	/**
	 * The same store is handed to the client, so cookies set by session responses are kept here
	 * and syncCookiesWithWebview can read them.
	 */
	private PersistentCookieStore cookieStore;
	private AsyncHttpClient client;
	private WebGameFrameworkActivity activity;
	
	public LoginSessionHandler(WebGameFrameworkActivity activity) {
		this.activity = activity;
		client = new AsyncHttpClient();
		cookieStore = new PersistentCookieStore(activity);
		client.setCookieStore(cookieStore);
		
		state = ConnectionState.NONE; 
	}
	
	/**
	 * The true flag lets requests that are already running be interrupted. Resetting state makes a
	 * timeout task that is still pending do nothing.
	 */
	public void cancelRequests() {
		client.cancelRequests(activity, true);
		state = ConnectionState.NONE;
	}
	
	public PersistentCookieStore getCookieStore() {
		return cookieStore;
	}
    
    // Cancels a pending request and offers to exit if it is still running after the timeout
    private final Runnable checkNetworkTimeoutTask = new Runnable() {
		public void run() {
			// State is read once so both comparisons test the same value.
			ConnectionState s = state;
			if (s == ConnectionState.AUTHORIZING
					|| s == ConnectionState.SENDING_VERIFIER) {
				client.cancelRequests(activity, true);
				// The dialog cannot be cancelled, so its Exit button, which finishes the activity,
				// is the only way out.
				new AlertDialog.Builder(activity)
					.setMessage("Unable to connect to service. Please check your network connection settings.")
					.setCancelable(false)
					.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							activity.finish();
						}
					})
					.show();
			}
		}};
    
	public void createSession(final OnCreateSessionComplete onComplete) {
		Log.v(TAG, "begin authorizeToken");
		
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one.
		final Handler handler = new Handler();
        // The timer is posted before the request starts. Both response callbacks remove it, so it
        // fires only if no response arrives within 30 seconds.
        handler.postDelayed(checkNetworkTimeoutTask, NETWORK_TIMEOUT_MSEC);
        
        state = ConnectionState.AUTHORIZING;
        
		client.get(activity, AppConfig.getRequestTokenURL(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "request token success");
				// The timer is removed before authorization, so the timeout covers only the token
				// fetch. sendVerifier posts its own timer.
				handler.removeCallbacks(checkNetworkTimeoutTask);
				
				try {
					// optString returns an empty string when the key is missing, so only malformed
					// JSON reaches the catch block.
					final String token = (new JSONObject(response)).optString("oauth_token");
					Auth.authorizeToken(token, new Auth.IAuthorizeTokenCallback() {
						@Override
						public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, String verifier) {
							// Only the success and error statuses are tested, so any other status
							// triggers no callback.
							if(status == SimpleAPIStatus.success) {
								Log.i(TAG, "authorizeToken Success");
								
								LoginSessionHandler.this.sendVerifier(verifier, token, onComplete);
							}
							if(status == SimpleAPIStatus.error) {
								Log.e(TAG, "authorizeToken Error:" + error.toString());
								
								onComplete.onError(new WGFError(error));
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					onComplete.onError(new WGFError(500, "invalid request token response"));
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				handler.removeCallbacks(checkNetworkTimeoutTask);
				
				String error_msg = "unknown error occured";
				
				// ConnectException is a subclass of IOException, so it must be tested first. In
				// the other order it would get the generic network message.
				if (error instanceof java.net.ConnectException)
					error_msg = "game server is unavailable temporary";
				else if (error instanceof java.io.IOException)
					error_msg = "network connection is unavailable";
				
				onComplete.onError(new WGFError(500, error_msg));
			}
		});
	}
	
	/**
	 * This is the second step, reached only after authorization succeeds.
	 */
	private void sendVerifier(String verifier, final String token, final OnCreateSessionComplete onComplete) {
		Log.v(TAG, "begin createSession");
		
		final Handler handler = new Handler();
        handler.postDelayed(checkNetworkTimeoutTask, NETWORK_TIMEOUT_MSEC);
        
        state = ConnectionState.SENDING_VERIFIER;
        
		RequestParams rp = new RequestParams();
		rp.put("verifier", verifier);
		rp.put("oauth_token", token);
		try {
			// The uuid is the 40-character hex SHA-1 of the device id. If SHA1 is unavailable, the
			// parameter is left out and the post still goes ahead.
			rp.put("uuid", encodeSHA1(getDeviceID(this.activity)));
		} catch (NoSuchAlgorithmException e) {
			Log.v(TAG, "getDeviceID　failed");
		}
		Log.v(TAG, "Postbody");
		client.post(activity, AppConfig.getCreateSessionURL(), rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.removeCallbacks(checkNetworkTimeoutTask);
				
				try {
					JSONObject json = new JSONObject(response);
					// optBoolean returns false when the key is missing, so a reply without success
					// counts as a failure.
					boolean success = json.optBoolean("success");
					String session_id = json.optString("session_id");
					
					if (success) {
						onComplete.onSuccess(session_id);
					} else {
						onComplete.onError(new WGFError(500, "session was not created"));
					}
					Log.i(TAG, String.valueOf(success));
				} catch (JSONException e) {
					e.printStackTrace();
					onComplete.onError(new WGFError(500, "invalid create session response"));
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.removeCallbacks(checkNetworkTimeoutTask);
				
				String error_msg = "unknown error occured";
				
				if (error instanceof java.net.ConnectException)
					error_msg = "game server is unavailable temporary";
				else if (error instanceof java.io.IOException)
					error_msg = "network connection is unavailable";
				
				onComplete.onError(new WGFError(500, error_msg));
			}
		});
	}
	
	/**
	 * Tries the telephony device id first, then the Wi-Fi MAC address, and finally a fixed
	 * literal, logging an error when both are null.
	 */
	public static String getDeviceID(Activity activity) {

	    String android_id;
	    TelephonyManager tMgr =(TelephonyManager) activity.getSystemService("phone");
	    android_id = tMgr.getDeviceId();
	    if (android_id == null) // no telephony id => use mac address
	    {
	    	WifiManager wMgr = (WifiManager) activity.getSystemService("wifi");
	    	android_id = wMgr.getConnectionInfo().getMacAddress();
	    	
	    	if(android_id == null) {
	    		android_id = "DEAD-BEEF";
	    		Log.e(TAG, "device has no Telephony or Wifi id"); 
	    	}
	    }
	 return android_id;
	}
	
	public void syncCookiesWithWebview() {
		Log.v(TAG, "syncCookiesWithWebview");
		
		// All WebView cookies are cleared first, so only cookies from the store remain. This also
		// happens when the store is empty.
		CookieManager.getInstance().removeAllCookie();
		List<Cookie> cookie = getCookieStore().getCookies();
		if (!cookie.isEmpty()) {
			for (int i = 0; i < cookie.size(); i++) {
				Cookie c = cookie.get(i);
				// For example, cookie sid=abc from game.example.com becomes "sid=abc;
				// domain=.game.example.com" and is set for game.example.com.
				String cookieString = c.getName() + "=" + c.getValue() + "; domain=." + c.getDomain();
				Log.v(TAG, "cookie: " + c.getName());
				CookieManager.getInstance().setCookie(c.getDomain(), cookieString);
				Log.v(TAG, "cookie domain: " + c.getDomain() );
			}
			CookieSyncManager.getInstance().sync();
		}
	}
	
	public String encodeSHA1(String str) throws NoSuchAlgorithmException{
	    String ret = "";
	    MessageDigest md = MessageDigest.getInstance("SHA1");
	    // getBytes uses the platform default charset, so the hash of a non-ASCII string can differ
	    // between devices.
	    md.update(str.getBytes(), 0, str.getBytes().length);
	    
	    byte[] sha1hash = md.digest();
	    
	    for(int i = 0; sha1hash.length > i; i++){
	       // %02x prints each byte as two unsigned hex digits, so a negative byte such as -1
	       // becomes ff. The 20 digest bytes give 40 characters.
	       ret += String.format("%02x", sha1hash[i]);
	    }
	    
	    return ret;
	 }
}
