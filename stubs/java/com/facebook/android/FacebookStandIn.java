/*
 * Stand-in for Facebook itself (a sign-in service that can't be had here): the accounts, their
 * friends and feeds, the account signed in to Facebook on this device, and the access tokens given
 * out. The classic SDK stand-ins (Facebook, AsyncFacebookRunner) answer from it. Tests set it up.
 */
package com.facebook.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookStandIn {

    /** Accounts by id: id, name, first_name, last_name, email, birthday. */
    public static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    /** Friend ids by account id. */
    public static final Map<String, List<String>> friends = new HashMap<String, List<String>>();
    /** Posts by the account id of the feed they went to. */
    public static final Map<String, List<Map<String, String>>> feeds = new HashMap<String, List<Map<String, String>>>();
    /** The account signed in to Facebook on this device, or null. */
    public static String deviceAccount;
    static final Map<String, String> tokens = new HashMap<String, String>();

    private FacebookStandIn() {
    }

    public static synchronized void reset() {
        accounts.clear();
        friends.clear();
        feeds.clear();
        tokens.clear();
        deviceAccount = null;
    }

    public static synchronized JSONObject addAccount(String id, String firstName, String lastName, String email) {
        try {
            JSONObject account = new JSONObject().put("id", id).put("name", firstName + " " + lastName)
                    .put("first_name", firstName).put("last_name", lastName).put("email", email);
            accounts.put(id, account);
            friends.put(id, new ArrayList<String>());
            return account;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized String issueToken(String accountId) {
        String token = "fb-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, accountId);
        return token;
    }

    /** The account that the token was given to, or null for an unknown or revoked token. */
    static synchronized String accountOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    static synchronized void revoke(String token) {
        tokens.remove(token);
    }
}
