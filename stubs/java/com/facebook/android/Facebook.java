/*
 * Stand-in for the classic Facebook Android SDK's Facebook object (a sign-in service that can't be
 * had here), called members only. Authorizing signs in with the account that FacebookStandIn has
 * signed in on the device and hands its access token back; dialogs post to that account's feed.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one access token and its expiry. On the main thread and with no UI, authorize signs in
 * FacebookStandIn.deviceAccount with a 60-day token, or cancels when that is null. The feed dialog
 * stores a post in FacebookStandIn.feeds.
 */
public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public interface ServiceListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(Error e);
    }

    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;

    private final String appId;
    private String accessToken;
    private long accessExpires;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * The SDK starts a token refresh when one is due and then returns true, but this stub never
     * refreshes and always returns false.
     */
    public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
        return false;
    }

    /** Signs in with the device's account; without one the player cancels. */
    public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
        final String account = FacebookStandIn.deviceAccount;
        handler.post(new Runnable() {
            public void run() {
                if (account == null) {
                    listener.onCancel();
                    return;
                }
                accessToken = FacebookStandIn.issueToken(account);
                accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
                Bundle values = new Bundle();
                values.putString("access_token", accessToken);
                values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
                values.putString("code", "code-" + appId);
                listener.onComplete(values);
            }
        });
    }

    /**
     * Empty here, unlike the SDK, where this finishes the sign-in that authorize started.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void dialog(Context context, String action, DialogListener listener) {
        dialog(context, action, new Bundle(), listener);
    }

    /** The "feed" dialog posts to the feed of "to", or of the signed-in account. */
    public void dialog(Context context, final String action, final Bundle parameters, final DialogListener listener) {
        handler.post(new Runnable() {
            public void run() {
                String account = FacebookStandIn.accountOf(accessToken);
                if (account == null) {
                    listener.onFacebookError(new FacebookError("The session is invalid"));
                    return;
                }
                Bundle values = new Bundle();
                if ("feed".equals(action)) {
                    String to = parameters.getString("to") != null ? parameters.getString("to") : account;
                    Map<String, String> post = new HashMap<String, String>();
                    for (String key : parameters.keySet()) {
                        post.put(key, String.valueOf(parameters.get(key)));
                    }
                    post.put("from", account);
                    synchronized (FacebookStandIn.class) {
                        List<Map<String, String>> feed = FacebookStandIn.feeds.get(to);
                        if (feed == null) {
                            feed = new ArrayList<Map<String, String>>();
                            FacebookStandIn.feeds.put(to, feed);
                        }
                        feed.add(post);
                        values.putString("post_id", to + "_" + feed.size());
                    }
                }
                listener.onComplete(values);
            }
        });
    }
}
