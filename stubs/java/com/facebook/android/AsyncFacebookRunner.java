/*
 * Stand-in for the classic Facebook Android SDK's AsyncFacebookRunner (a sign-in service that can't
 * be had here), called members only: Graph requests answered from what FacebookStandIn holds ("me",
 * the FQL friends query, deleting permissions) and logout. Answers arrive on the main thread.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers Graph requests and logout from the accounts and tokens in FacebookStandIn, with no
 * network. The token is read when the call is made, and the answer comes later. An unknown or
 * revoked token gets an OAuthException error object. The FQL friend query returns the friends
 * sorted by name, paged by "LIMIT offset,count". "me" returns the account, and DELETE on
 * me/permissions revokes the token. Any other path gets a GraphMethodException error object.
 */
public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private static final Pattern LIMIT = Pattern.compile("LIMIT (\\d+),(\\d+)");

    private final Facebook facebook;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void logout(Context context, final RequestListener listener) {
        final String token = facebook.getAccessToken();
        handler.post(new Runnable() {
            public void run() {
                FacebookStandIn.revoke(token);
                facebook.setAccessToken(null);
                facebook.setAccessExpires(0);
                listener.onComplete("true", null);
            }
        });
    }

    public void request(Bundle parameters, RequestListener listener) {
        request(null, parameters, "GET", listener, null);
    }

    public void request(String graphPath, RequestListener listener) {
        request(graphPath, new Bundle(), "GET", listener, null);
    }

    public void request(String graphPath, Bundle parameters, RequestListener listener) {
        request(graphPath, parameters, "GET", listener, null);
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        final String token = facebook.getAccessToken();
        // The classic SDK runs each request on a background thread and calls the listener there,
        // but this stub posts it to the main looper instead.
        handler.post(new Runnable() {
            public void run() {
                try {
                    listener.onComplete(answer(FacebookStandIn.accountOf(token), token, graphPath, parameters, httpMethod), state);
                } catch (JSONException e) {
                    listener.onFacebookError(new FacebookError(e.getMessage()), state);
                }
            }
        });
    }

    private static String answer(String account, String token, String graphPath, Bundle parameters, String httpMethod)
            throws JSONException {
        if (account == null) {
            return new JSONObject().put("error", new JSONObject().put("type", "OAuthException")
                    .put("message", "Error validating access token: The session is invalid.")).toString();
        }
        if ("fql.query".equals(parameters.getString("method"))) {
            List<String> ids = new ArrayList<String>(FacebookStandIn.friends.get(account));
            List<JSONObject> friends = new ArrayList<JSONObject>();
            for (String id : ids) {
                JSONObject friend = FacebookStandIn.accounts.get(id);
                friends.add(new JSONObject().put("uid", id).put("name", friend.getString("name"))
                        .put("pic", "http://graph.facebook.stand-in/" + id + "/picture"));
            }
            Collections.sort(friends, (a, b) -> a.optString("name").compareTo(b.optString("name")));
            Matcher limit = LIMIT.matcher(String.valueOf(parameters.getString("query")));
            int offset = 0;
            int count = friends.size();
            if (limit.find()) {
                offset = Integer.parseInt(limit.group(1));
                count = Integer.parseInt(limit.group(2));
            }
            JSONArray page = new JSONArray();
            for (int i = offset; i < friends.size() && i < offset + count; i++) {
                page.put(friends.get(i));
            }
            return page.toString();
        }
        String path = graphPath == null ? "" : graphPath.replaceFirst("^/", "");
        if (path.equals("me")) {
            return FacebookStandIn.accounts.get(account).toString();
        }
        if (path.equals("me/permissions") && "DELETE".equals(httpMethod)) {
            FacebookStandIn.revoke(token);
            return "true";
        }
        return new JSONObject().put("error", new JSONObject().put("type", "GraphMethodException")
                .put("message", "Unsupported request " + graphPath)).toString();
    }
}
