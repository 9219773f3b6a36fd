/*
 * Turns the calls a page sends into direct SDK calls and sends each outcome back as one JSON
 * message. handleMessages splits the incoming array and passes each call to handleMessage.
 * handleMessage joins className and methodName into one key, picks the matching SDK method by
 * string comparison, reads its arguments by position and passes a result callback built from the
 * shard, that argument array and the index of its last element. When the SDK invokes that
 * callback, it concatenates JSON fragments produced by the format helpers and posts them to the
 * shard's web view through RalnevanWebViewClient.sendMessage. No state is shared between calls:
 * each callback keeps its own argument array and reads the reply's id from it.
 */
package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.webkit.WebView;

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
 * the result callbacks below, one for each call. Statuses are sent as their ordinals, errors as
 * {"code", "description"}, missing values as null.
 */
final class CallbackArgFormatter {
    /**
     * Logger tag, used when a call key matches no branch.
     */
    private static final String TAG = "CallbackArgFormatter";

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private CallbackArgFormatter() {
    }

    /**
     * Handles the calls in array order. Any exception, whether a JSONException from parsing or one
     * thrown by an SDK method, propagates out and ends the loop, so later calls in the same
     * message are not run.
     */
    static void handleMessages(RalnevanWebViewActivityShard shard, Activity activity, String json) throws Exception {
        // Throws JSONException unless the text is a JSON array.
        JSONArray messages = new JSONArray(json);
        for (int i = 0; i < messages.length(); i++) {
            // Each element must be an object with both className and methodName, or getString
            // throws. A missing or non-array parameterValues becomes an empty array, which gives a
            // callback index of -1.
            JSONObject message = messages.getJSONObject(i);
            // The key has the form Class.method, so
            // {"className":"Debit","methodName":"getTransaction"} gives "Debit.getTransaction". It
            // must match one of the literals in handleMessage exactly, case included.
            handleMessage(shard, activity, message.getString("className") + "." + message.getString("methodName"),
                    message.optJSONArray("parameterValues") == null ? new JSONArray()
                            : message.getJSONArray("parameterValues"));
        }
    }

    /**
     * Dispatches one call. Arguments are read at fixed positions with getString, getInt,
     * getBoolean or getJSONArray, so a missing argument, or one that cannot be coerced, throws
     * JSONException before the SDK is reached, and no reply is sent. The callback id is not read
     * here; the callback looks it up later from the same array. For example, args ["tx42", "cb3"]
     * for Debit.getTransaction passes "tx42" to the SDK and gives index 1, so the reply carries
     * "cb3". With empty args the index is -1.
     */
    private static void handleMessage(RalnevanWebViewActivityShard shard, Activity activity, String call,
            JSONArray args) throws Exception {
        // The callback id is the last argument.
        int callback = args.length() - 1;
        // The Appdata calls take their string lists from JSON arrays, and strings copies each one
        // into a new Java list. Here the list is at position 0 and the callback id at 1.
        if (call.equals("Appdata.deleteEntries")) {
            Appdata.deleteEntries(strings(args.getJSONArray(0)), new DeleteEntriesResultCallback(shard, args, callback));
        } else if (call.equals("Appdata.getEntriesAsLists")) {
            // The string list is at position 0 and the callback id at 1.
            Appdata.__private.getEntriesAsLists(strings(args.getJSONArray(0)),
                    new GetEntriesAsListsResultCallback(shard, args, callback));
        } else if (call.equals("Appdata.updateEntries")) {
            // Two separate string lists come from positions 0 and 1, with the callback id at
            // position 2.
            Appdata.__private.updateEntries(strings(args.getJSONArray(0)), strings(args.getJSONArray(1)),
                    new UpdateEntriesResultCallback(shard, args, callback));
        } else if (call.equals("Blacklist.getBlacklist")) {
            // PagingOption takes (count, start), so position 1 is the count and position 0 is the
            // start. For example, args [40, 20, "cb1"] asks for 20 entries starting at index 40,
            // with callback id "cb1".
            Blacklist.__private.getBlacklist(new PagingOption(args.getInt(1), args.getInt(0)),
                    new GetBlacklistResultCallback(shard, args, callback));
        } else if (call.equals("Blacklist.checkBlacklist")) {
            // One string at position 0 and the callback id at 1.
            Blacklist.__private.checkBlacklist(args.getString(0), new CheckBlacklistResultCallback(shard, args, callback));
        } else if (call.equals("People.getCurrentUser")) {
            // Takes no page arguments, so the callback id is the only element and the index is 0.
            People.getCurrentUser(new GetCurrentUserResultCallback(shard, args, callback));
        } else if (call.equals("RemoteNotification.getRemoteNotificationsEnabled")) {
            // Also takes no arguments; the reply adds a boolean after status and error.
            RemoteNotification.getRemoteNotificationsEnabled(new GetRemoteNotificationsEnabledResultCallback(shard, args, callback));
        } else if (call.equals("Inventory.getItem")) {
            // One string at position 0; the reply includes the item, serialised for the page.
            Inventory.getItem(args.getString(0), new GetItemResultCallback(shard, args, callback));
        } else if (call.equals("Debit.createTransactionForItem")) {
            // The item arrives as a JSON object at position 0 and is loaded into a fresh ItemData.
            // Position 1 is read as an int and position 2 as a string, so the callback id sits at
            // position 3.
            ItemData item = new ItemData();
            item.updateWithJsonObjectFromTunnel(args.getJSONObject(0));
            // Needs the host activity. So do continueTransaction, loginToRalnevanWithFacebook,
            // ensureConnected, shareToFeed and shareToFriend, and each receives the activity
            // passed to handleMessages.
            Debit.createTransactionForItem(activity, item, args.getInt(1), args.getString(2),
                    new CreateTransactionForItemResultCallback(shard, args, callback));
        } else if (call.equals("Debit.continueTransaction")) {
            // The string is at position 0. Its callback receives a CancelableAPIStatus, not a
            // SimpleAPIStatus, so the page reads the status number under the cancelable numbering.
            Debit.continueTransaction(activity, args.getString(0), new ContinueTransactionResultCallback(shard, args, callback));
        } else if (call.equals("Debit.openTransaction")) {
            // openTransaction, closeTransaction and getTransaction each take one string at
            // position 0 and reply with status, error and transaction.
            Debit.openTransaction(args.getString(0), new OpenTransactionResultCallback(shard, args, callback));
        } else if (call.equals("Debit.closeTransaction")) {
            Debit.closeTransaction(args.getString(0), new CloseTransactionResultCallback(shard, args, callback));
        } else if (call.equals("Debit.getTransaction")) {
            Debit.getTransaction(args.getString(0), new GetTransactionResultCallback(shard, args, callback));
        } else if (call.equals("Debit.cancelTransaction")) {
            // Also one string at position 0, but its callback receives a SimpleAPIStatus, unlike
            // continueTransaction, so the two callback classes format different status types.
            Debit.cancelTransaction(args.getString(0), new CancelTransactionResultCallback(shard, args, callback));
        } else if (call.equals("Ralnevan.testRemoteGamername")) {
            // The Ralnevan calls here go through Ralnevan.__private. This one takes a string at
            // position 0, with the callback id at 1.
            Ralnevan.__private.testRemoteGamername(args.getString(0), new TestRemoteGamernameResultCallback(shard, args, callback));
        } else if (call.equals("Ralnevan.testRemoteEmailAddress")) {
            // One string at position 0; the reply has only status and error.
            Ralnevan.__private.testRemoteEmailAddress(args.getString(0), new TestRemoteEmailAddressResultCallback(shard, args, callback));
        } else if (call.equals("Ralnevan.authorizeToken")) {
            // One string at position 0; the reply's third entry is a string quoted with
            // JSONObject.quote.
            Ralnevan.__private.authorizeToken(args.getString(0), new AuthorizeTokenResultCallback(shard, args, callback));
        } else if (call.equals("Ralnevan.loginWithUsernameAndPassword")) {
            // Two strings at positions 0 and 1, with the callback id at 2.
            Ralnevan.__private.loginWithUsernameAndPassword(args.getString(0), args.getString(1),
                    new LoginWithUsernameAndPasswordResultCallback(shard, args, callback));
        } else if (call.equals("Ralnevan.forgotPasswordForEmail")) {
            // One string at position 0; the reply has only status and error.
            Ralnevan.__private.forgotPasswordForEmail(args.getString(0), new ForgotPasswordForEmailResultCallback(shard, args, callback));
        } else if (call.equals("Ralnevan.loginToRalnevanWithFacebook")) {
            // No page arguments apart from the callback id; only the activity is forwarded.
            Ralnevan.__private.loginToRalnevanWithFacebook(activity, new LoginToRalnevanWithFacebookResultCallback(shard, args, callback));
        } else if (call.equals("Ralnevan.registerUserWithFacebook")) {
            // Position 1 goes through getBoolean, which accepts a JSON boolean or a string it can
            // coerce such as "true". Anything else throws JSONException.
            Ralnevan.__private.registerUserWithFacebook(args.getString(0), args.getBoolean(1),
                    new RegisterUserWithFacebookResultCallback(shard, args, callback));
        } else if (call.equals("Ralnevan.linkCurrentUserToCurrentFacebookAccount")) {
            // No page arguments, so the callback id is at index 0.
            Ralnevan.__private.linkCurrentUserToCurrentFacebookAccount(new LinkCurrentUserToCurrentFacebookAccountResultCallback(shard, args, callback));
        } else if (call.equals("FacebookSession.checkSessionValid")) {
            // No page arguments; the reply has no error entry, only status and a boolean.
            FacebookSession.checkSessionValid(new CheckSessionValidResultCallback(shard, args, callback));
        } else if (call.equals("FacebookSession.ensureConnected")) {
            // Takes only the activity and the callback.
            FacebookSession.ensureConnected(activity, new EnsureConnectedResultCallback(shard, args, callback));
        } else if (call.equals("FacebookSession.shareToFeed")) {
            // Takes only the activity; its reply uses the cancelable status numbering.
            FacebookSession.shareToFeed(activity, new ShareToFeedResultCallback(shard, args, callback));
        } else if (call.equals("FacebookSession.shareToFriend")) {
            // The activity plus one string at position 0; the callback id is at 1.
            FacebookSession.shareToFriend(activity, args.getString(0), new ShareToFriendResultCallback(shard, args, callback));
        } else if (call.equals("FacebookSession.fetchFriends")) {
            // Positions 0 and 1 are both read as ints, with the callback id at 2.
            FacebookSession.fetchFriends(args.getInt(0), args.getInt(1), new FetchFriendsResultCallback(shard, args, callback));
        } else {
            // An unknown key is only logged. No reply is sent, so the page gets no message for
            // that callback id from here, and the remaining calls in the message still run.
            Logger.error(TAG, "No bridge call " + call);
        }
    }

    /**
     * Copies a JSON array into a new list in the same order. An empty array gives an empty list.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // getString coerces values that are not strings, so [1, true] becomes the strings "1"
            // and "true".
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Sends the enum's ordinal, a number tied to declaration order. Inserting or reordering
     * constants in SimpleAPIStatus changes the numbers the page receives. Null becomes the JSON
     * literal null.
     */
    static String formatStatus(SimpleAPIStatus status) {
        return status == null ? "null" : String.valueOf(status.ordinal());
    }

    /**
     * Uses the same ordinal rule for CancelableAPIStatus. Its numbering is separate from
     * SimpleAPIStatus, so the same number can mean different statuses depending on which callback
     * sent it.
     */
    static String formatCancelableStatus(CancelableAPIStatus status) {
        return status == null ? "null" : String.valueOf(status.ordinal());
    }

    /**
     * Builds {"code": ..., "description": ...} with JSONObject so the description is escaped. The
     * checked JSONException is rethrown unchecked, so the result callbacks that call this need no
     * try block.
     */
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
        // JSONArray escapes each string, so a list holding a"b becomes ["a\"b"]. A null list
        // becomes null and an empty list becomes [].
        return strings == null ? "null" : new JSONArray(strings).toString();
    }

    static String formatUser(User user) {
        // Serialises through User.toJson; a null user becomes the literal null.
        return user == null ? "null" : user.toJson().toString();
    }

    /**
     * Serialises each entry through toJson into one array, in list order. toJson is called on
     * every entry, so each entry is expected to be non-null. An empty list gives [].
     */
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

    /**
     * Same layout as formatUsers, but for FacebookUser entries.
     */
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
        // Transaction serialises through toJsonObject, not toJson as the user types do. A null
        // transaction becomes null.
        return transaction == null ? "null" : transaction.toJsonObject().toString();
    }

    /**
     * The format overloads forward to the named formatters. Java picks the overload from the
     * argument's static type, so format(result) resolves to formatCancelableStatus in
     * ContinueTransactionResultCallback and to formatStatus in CancelTransactionResultCallback.
     */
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

    /**
     * Each result callback below has this shape. It keeps the shard, the whole argument array and
     * the callback index. On completion it concatenates the formatted values in the order the SDK
     * passes them, wraps them in parameterValues and adds the id as a JSON string. This one
     * replies with status, error and the list of deleted keys.
     */
    static final class DeleteEntriesResultCallback implements Appdata.IDeleteEntriesCallback
    {

        DeleteEntriesResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<String> deletedKeys)
        {
            // The id is read with optString only when the result arrives. A numeric id such as 7
            // is sent as the string "7", and an out-of-range index such as -1 yields the fallback
            // "-1". getWebView is also called only now, not when the call was made.
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatStrings(deletedKeys) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status, error and a list of strings formatted through formatStrings.
     */
    static final class TestRemoteGamernameResultCallback implements Ralnevan.__private.ITestRemoteGamernameCallback
    {

        TestRemoteGamernameResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<String> list)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatStrings(list) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status and error only, so parameterValues has two entries.
     */
    static final class TestRemoteEmailAddressResultCallback implements Ralnevan.__private.ITestRemoteEmailAddressCallback
    {

        TestRemoteEmailAddressResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Two-entry reply: status and error.
     */
    static final class LinkCurrentUserToCurrentFacebookAccountResultCallback implements Ralnevan.__private.ILinkCurrentUserToCurrentFacebookAccountCallback
    {

        LinkCurrentUserToCurrentFacebookAccountResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with a cancelable status, the error and the transaction, or null when there is no
     * transaction.
     */
    static final class CreateTransactionForItemResultCallback implements Debit.ItemTransactionCallback
    {

        CreateTransactionForItemResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onTransactionComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction)
        {
            // Uses formatCancelableStatus because onTransactionComplete passes a CancelableAPIStatus. Order is
            // status, error, transaction.
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatCancelableStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatTransaction(transaction) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * The open, close and get transaction callbacks share one three-entry layout built around a
     * SimpleAPIStatus: status, error, transaction.
     */
    static final class OpenTransactionResultCallback implements Debit.IOpenTransactionCallback
    {

        OpenTransactionResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatTransaction(transaction) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Same layout as OpenTransactionResultCallback: status, error, transaction.
     */
    static final class CloseTransactionResultCallback implements Debit.ICloseTransactionCallback
    {

        CloseTransactionResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatTransaction(transaction) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Same three-entry layout, for getTransaction.
     */
    static final class GetTransactionResultCallback implements Debit.IGetTransactionCallback
    {

        GetTransactionResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatTransaction(transaction) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status, error and the item, which is serialised with toJsonStringForTunnel
     * rather than a format helper.
     */
    static final class GetItemResultCallback implements Inventory.IGetItemCallback
    {

        GetItemResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, ItemData itemData)
        {
            // The conditional expression has type String, so a null item makes
            // StringBuilder.append(String) write the text null, the same JSON literal the format
            // helpers produce.
            RalnevanWebViewClient.sendMessage(shard.getWebView(), (new StringBuilder("{\"parameterValues\": [")).append(CallbackArgFormatter.formatStatus(status)).append(", ").append(CallbackArgFormatter.formatError(error)).append(", ").append(itemData != null ? itemData.toJsonStringForTunnel() : null).append("],\"callback\": \"").append(array.optString(index, "-1")).append("\"}").toString());
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status, error and two string lists, each formatted separately, giving four
     * entries.
     */
    static final class GetEntriesAsListsResultCallback implements Appdata.__private.IGetEntriesAsListsCallback
    {

        GetEntriesAsListsResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<String> firstList, List<String> secondList)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatStrings(firstList) + ", " + CallbackArgFormatter.formatStrings(secondList) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * The reply has five entries: status, error, the users array and the two ints the SDK passes.
     */
    static final class GetBlacklistResultCallback implements Blacklist.__private.IGetBlacklistCallback
    {

        GetBlacklistResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<User> list, int i, int j)
        {
            // The two ints are concatenated as decimal text, so 20 becomes 20, a bare JSON number
            // with no quotes.
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatUsers(list) + ", " + Integer.valueOf(i) + ", " + Integer.valueOf(j) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status, error and one boolean.
     */
    static final class CheckBlacklistResultCallback implements Blacklist.__private.ICheckBlacklistCallback
    {

        CheckBlacklistResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, boolean result)
        {
            // Concatenating a Boolean writes true or false, which are valid JSON literals.
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + Boolean.valueOf(result) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * This callback carries no error, so parameterValues holds only the status and the boolean,
     * and the page sees two entries.
     */
    static final class CheckSessionValidResultCallback implements FacebookSession.SessionCheckCallback
    {

        CheckSessionValidResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onSessionChecked(SimpleAPIStatus status, boolean result)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + Boolean.valueOf(result) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Two-entry reply: status and error.
     */
    static final class EnsureConnectedResultCallback implements FacebookSession.SimpleStatusCallback
    {

        EnsureConnectedResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onStatus(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * The share callbacks receive a CancelableAPIStatus, so their first entry uses the cancelable
     * numbering.
     */
    static final class ShareToFeedResultCallback implements FacebookSession.CancelableFeedCallback
    {

        ShareToFeedResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onFeedResult(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatCancelableStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Same two-entry cancelable layout as ShareToFeedResultCallback.
     */
    static final class ShareToFriendResultCallback implements FacebookSession.CancelableShareCallback
    {

        ShareToFriendResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onShareResult(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatCancelableStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status, error and the friends list, formatted through formatFacebookUsers.
     */
    static final class FetchFriendsResultCallback implements FacebookSession.FriendsCallback
    {

        FetchFriendsResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onFriendsResult(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<FacebookUser> list)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatFacebookUsers(list) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status, error and the current user, or null when the SDK passes none.
     */
    static final class GetCurrentUserResultCallback implements People.IGetCurrentUserCallback
    {

        GetCurrentUserResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, User currentUser)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatUser(currentUser) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status, error and one string list.
     */
    static final class UpdateEntriesResultCallback implements Appdata.__private.IUpdateEntries2Callback
    {

        UpdateEntriesResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<String> list)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatStrings(list) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status, error and one boolean written as a JSON literal.
     */
    static final class GetRemoteNotificationsEnabledResultCallback implements RemoteNotification.IGetRemoteNotificationsEnabledCallback
    {

        GetRemoteNotificationsEnabledResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, boolean canBeNotified)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + Boolean.valueOf(canBeNotified) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    static final class AuthorizeTokenResultCallback implements Ralnevan.__private.IAuthorizeTokenCallback
    {

        AuthorizeTokenResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, String s)
        {
            // JSONObject.quote turns the string into a quoted and escaped JSON string literal, so
            // quotes or backslashes in the value keep the reply valid JSON.
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + JSONObject.quote(s) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Two-entry reply: status and error.
     */
    static final class LoginWithUsernameAndPasswordResultCallback implements Ralnevan.__private.ILoginWithUsernameAndPasswordCallback
    {

        LoginWithUsernameAndPasswordResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * A general two-entry reply, status and error, for Ralnevan.__private.IStatusCallback.
     */
    static final class StatusResultCallback implements Ralnevan.__private.IStatusCallback
    {

        StatusResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Two-entry reply: status and error.
     */
    static final class ForgotPasswordForEmailResultCallback implements Ralnevan.__private.IForgotPasswordForEmailCallback
    {

        ForgotPasswordForEmailResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Sends a Ralnevan login with Facebook result to the web view.
     */
    static final class LoginToRalnevanWithFacebookResultCallback implements Ralnevan.__private.ILoginToRalnevanWithFacebookCallback
    {

        /**
         * Keeps the same three values as every other result callback.
         */
        LoginToRalnevanWithFacebookResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(com.ralnevan.global.android.Ralnevan.__private.RalnevanFacebookLoginStatus loginStatus, com.ralnevan.global.android.lang.Error error, List<String> list, User user)
        {
            // The login status has its own enum type, so it is formatted inline by ordinal instead
            // of through formatStatus. A null status appends the text null. The four entries are
            // status, error, string list and user.
            RalnevanWebViewClient.sendMessage(shard.getWebView(), (new StringBuilder("{\"parameterValues\": [")).append(loginStatus != null ? String.valueOf(loginStatus.ordinal()) : null).append(", ").append(CallbackArgFormatter.formatError(error)).append(", ").append(CallbackArgFormatter.formatStrings(list)).append(", ").append(CallbackArgFormatter.formatUser(user)).append("],\"callback\": \"").append(array.optString(index, "-1")).append("\"}").toString());
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    /**
     * Replies with status, error and the registered user, or null.
     */
    static final class RegisterUserWithFacebookResultCallback implements Ralnevan.__private.IRegisterUserWithFacebookCallback
    {

        RegisterUserWithFacebookResultCallback(RalnevanWebViewActivityShard activityShard, JSONArray jsonArray, int i)
        {
            shard = activityShard;
            array = jsonArray;
            index = i;
        }

        @Override
        public final void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, User user)
        {
            RalnevanWebViewClient.sendMessage(shard.getWebView(), "{\"parameterValues\": [" + CallbackArgFormatter.formatStatus(status) + ", " + CallbackArgFormatter.formatError(error) + ", " + CallbackArgFormatter.formatUser(user) + "],\"callback\": \"" + array.optString(index, "-1") + "\"}");
        }

        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;
    }

    static final class ContinueTransactionResultCallback implements Debit.IContinueTransactionCallback {
        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;

        ContinueTransactionResultCallback(RalnevanWebViewActivityShard shard,
                JSONArray array, int index) {
            this.shard = shard;
            this.array = array;
            this.index = index;
        }

        @Override
        public final void onComplete(CancelableAPIStatus result, com.ralnevan.global.android.lang.Error error,
                Transaction transaction) {
            // Builds the message in separate steps with the format overloads, but the layout is
            // the same as the other transaction callbacks: cancelable status, error, transaction.
            WebView webView = shard.getWebView();
            String msg = "{\"parameterValues\": [" + CallbackArgFormatter.format(result) + ", "
                    + CallbackArgFormatter.format(error) + ", " + CallbackArgFormatter.format(transaction)
                    + "],\"callback\": \"" + array.optString(index, "-1") + "\"}";
            RalnevanWebViewClient.sendMessage(webView, msg);
        }
    }

    static final class CancelTransactionResultCallback implements Debit.ICancelTransactionCallback {
        final RalnevanWebViewActivityShard shard;
        final JSONArray array;
        final int index;

        CancelTransactionResultCallback(RalnevanWebViewActivityShard shard,
                JSONArray array, int index) {
            this.shard = shard;
            this.array = array;
            this.index = index;
        }

        @Override
        public final void onComplete(SimpleAPIStatus result, com.ralnevan.global.android.lang.Error error,
                Transaction transaction) {
            // Same steps as ContinueTransactionResultCallback, but here result is a
            // SimpleAPIStatus, so the first entry uses the simple numbering.
            WebView webView = shard.getWebView();
            String msg = "{\"parameterValues\": [" + CallbackArgFormatter.format(result) + ", "
                    + CallbackArgFormatter.format(error) + ", " + CallbackArgFormatter.format(transaction)
                    + "],\"callback\": \"" + array.optString(index, "-1") + "\"}";
            RalnevanWebViewClient.sendMessage(webView, msg);
        }
    }
}
