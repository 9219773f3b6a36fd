package com.ralnevan.global.android.ui;

import android.app.Activity;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Inventory;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.data.FacebookUser;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.social.common.Appdata;
import com.ralnevan.global.android.social.common.Blacklist;
import com.ralnevan.global.android.social.common.FacebookSession;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.global.android.social.util.PagingOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web bridge: runs the SDK calls that a page asks for in a mbg-bridge: message and formats
 * their results as JSON for the page. A message is a JSON array of calls, each
 * {"className", "methodName", "parameterValues": [arguments..., callback id]}; each result goes
 * back to the page's Router as {"parameterValues": [formatted results], "callback": id}, through
 * the CallbackArgFormatter$N callbacks. Statuses are sent as their ordinals, errors as
 * {"code", "description"}, missing values as null.
 * <p>
 * This class has no anonymous classes of its own: javac would give them the names of the
 * CallbackArgFormatter$N callbacks.
 */
final class CallbackArgFormatter {
    private static final String TAG = "CallbackArgFormatter";

    private CallbackArgFormatter() {
    }

    static void handleMessages(RalnevanWebViewActivityShard shard, Activity activity, String json) throws Exception {
        JSONArray messages = new JSONArray(json);
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            handleMessage(shard, activity, message.getString("className") + "." + message.getString("methodName"),
                    message.optJSONArray("parameterValues") == null ? new JSONArray()
                            : message.getJSONArray("parameterValues"));
        }
    }

    private static void handleMessage(RalnevanWebViewActivityShard shard, Activity activity, String call,
            JSONArray args) throws Exception {
        // The callback id is the last argument.
        int callback = args.length() - 1;
        if (call.equals("Appdata.deleteEntries")) {
            Appdata.deleteEntries(strings(args.getJSONArray(0)), new CallbackArgFormatter$1(shard, args, callback));
        } else if (call.equals("Appdata.getEntriesAsLists")) {
            Appdata.__private.getEntriesAsLists(strings(args.getJSONArray(0)),
                    new CallbackArgFormatter$12(shard, args, callback));
        } else if (call.equals("Appdata.updateEntries")) {
            Appdata.__private.updateEntries(strings(args.getJSONArray(0)), strings(args.getJSONArray(1)),
                    new CallbackArgFormatter$23(shard, args, callback));
        } else if (call.equals("Blacklist.getBlacklist")) {
            Blacklist.__private.getBlacklist(new PagingOption(args.getInt(1), args.getInt(0)),
                    new CallbackArgFormatter$13(shard, args, callback));
        } else if (call.equals("Blacklist.checkBlacklist")) {
            Blacklist.__private.checkBlacklist(args.getString(0), new CallbackArgFormatter$14(shard, args, callback));
        } else if (call.equals("People.getCurrentUser")) {
            People.getCurrentUser(new CallbackArgFormatter$20(shard, args, callback));
        } else if (call.equals("RemoteNotification.getRemoteNotificationsEnabled")) {
            RemoteNotification.getRemoteNotificationsEnabled(new CallbackArgFormatter$30(shard, args, callback));
        } else if (call.equals("Inventory.getItem")) {
            Inventory.getItem(args.getString(0), new CallbackArgFormatter$11(shard, args, callback));
        } else if (call.equals("Debit.createTransactionForItem")) {
            ItemData item = new ItemData();
            item.updateWithJsonObjectFromTunnel(args.getJSONObject(0));
            Debit.createTransactionForItem(activity, item, args.getInt(1), args.getString(2),
                    new CallbackArgFormatter$5(shard, args, callback));
        } else if (call.equals("Debit.continueTransaction")) {
            Debit.continueTransaction(activity, args.getString(0), new ContinueTransactionResultCallback(shard, args, callback));
        } else if (call.equals("Debit.openTransaction")) {
            Debit.openTransaction(args.getString(0), new CallbackArgFormatter$6(shard, args, callback));
        } else if (call.equals("Debit.closeTransaction")) {
            Debit.closeTransaction(args.getString(0), new CallbackArgFormatter$7(shard, args, callback));
        } else if (call.equals("Debit.getTransaction")) {
            Debit.getTransaction(args.getString(0), new CallbackArgFormatter$10(shard, args, callback));
        } else if (call.equals("Debit.cancelTransaction")) {
            Debit.cancelTransaction(args.getString(0), new CancelTransactionResultCallback(shard, args, callback));
        } else if (call.equals("Ralnevan.testRemoteGamername")) {
            Ralnevan.__private.testRemoteGamername(args.getString(0), new CallbackArgFormatter$2(shard, args, callback));
        } else if (call.equals("Ralnevan.testRemoteEmailAddress")) {
            Ralnevan.__private.testRemoteEmailAddress(args.getString(0), new CallbackArgFormatter$3(shard, args, callback));
        } else if (call.equals("Ralnevan.authorizeToken")) {
            Ralnevan.__private.authorizeToken(args.getString(0), new CallbackArgFormatter$34(shard, args, callback));
        } else if (call.equals("Ralnevan.loginWithUsernameAndPassword")) {
            Ralnevan.__private.loginWithUsernameAndPassword(args.getString(0), args.getString(1),
                    new CallbackArgFormatter$45(shard, args, callback));
        } else if (call.equals("Ralnevan.forgotPasswordForEmail")) {
            Ralnevan.__private.forgotPasswordForEmail(args.getString(0), new CallbackArgFormatter$51(shard, args, callback));
        } else if (call.equals("Ralnevan.loginToRalnevanWithFacebook")) {
            Ralnevan.__private.loginToRalnevanWithFacebook(activity, new CallbackArgFormatter$52(shard, args, callback));
        } else if (call.equals("Ralnevan.registerUserWithFacebook")) {
            Ralnevan.__private.registerUserWithFacebook(args.getString(0), args.getBoolean(1),
                    new CallbackArgFormatter$53(shard, args, callback));
        } else if (call.equals("Ralnevan.linkCurrentUserToCurrentFacebookAccount")) {
            Ralnevan.__private.linkCurrentUserToCurrentFacebookAccount(new CallbackArgFormatter$4(shard, args, callback));
        } else if (call.equals("FacebookSession.checkSessionValid")) {
            FacebookSession.checkSessionValid(new CallbackArgFormatter$15(shard, args, callback));
        } else if (call.equals("FacebookSession.ensureConnected")) {
            FacebookSession.ensureConnected(activity, new CallbackArgFormatter$16(shard, args, callback));
        } else if (call.equals("FacebookSession.shareToFeed")) {
            FacebookSession.shareToFeed(activity, new CallbackArgFormatter$17(shard, args, callback));
        } else if (call.equals("FacebookSession.shareToFriend")) {
            FacebookSession.shareToFriend(activity, args.getString(0), new CallbackArgFormatter$18(shard, args, callback));
        } else if (call.equals("FacebookSession.fetchFriends")) {
            FacebookSession.fetchFriends(args.getInt(0), args.getInt(1), new CallbackArgFormatter$19(shard, args, callback));
        } else {
            Logger.error(TAG, "No bridge call " + call);
        }
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    static String formatStatus(SimpleAPIStatus status) {
        return status == null ? "null" : String.valueOf(status.ordinal());
    }

    static String formatCancelableStatus(CancelableAPIStatus status) {
        return status == null ? "null" : String.valueOf(status.ordinal());
    }

    static String formatError(Error error) {
        if (error == null) {
            return "null";
        }
        try {
            return new JSONObject().put("code", error.getCode()).put("description", error.getDescription()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String formatStrings(List<String> strings) {
        return strings == null ? "null" : new JSONArray(strings).toString();
    }

    static String formatUser(User user) {
        return user == null ? "null" : user.toJson().toString();
    }

    static String formatUsers(List<User> users) {
        if (users == null) {
            return "null";
        }
        JSONArray array = new JSONArray();
        for (User user : users) {
            array.put(user.toJson());
        }
        return array.toString();
    }

    static String formatFacebookUsers(List<FacebookUser> users) {
        if (users == null) {
            return "null";
        }
        JSONArray array = new JSONArray();
        for (FacebookUser user : users) {
            array.put(user.toJson());
        }
        return array.toString();
    }

    static String formatTransaction(Transaction transaction) {
        return transaction == null ? "null" : transaction.toJsonObject().toString();
    }

    static String format(SimpleAPIStatus status) {
        return formatStatus(status);
    }

    static String format(CancelableAPIStatus status) {
        return formatCancelableStatus(status);
    }

    static String format(Error error) {
        return formatError(error);
    }

    static String format(Transaction transaction) {
        return formatTransaction(transaction);
    }
}
