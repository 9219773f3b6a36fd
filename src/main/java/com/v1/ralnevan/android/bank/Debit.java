/*
 * Builds bank debit requests and models the transactions they return. Each operation either
 * delegates to USBankDebitImpl when Platform reports US, or registers the caller's callback with
 * CallbackRegistry and sends a JSON message through JNIProxy.sendSocialAPIRequest. That message
 * carries the returned id as request_id, the "Bank.Debit" namespace and the ordinal of a
 * JNIProxy.SocialAPIs constant. The callback is not invoked here, only stored. Transaction and
 * BillingItem parse results from JSON, and BillingItem also serializes itself for the items array
 * that createTransaction sends.
 */
package com.v1.ralnevan.android.bank;

import android.util.Log;

import com.v1.ralnevan.android.JNIProxy;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.us.USBankDebitImpl;
import com.v1.ralnevan.android.utils.CallbackRegistry;
import com.v1.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Debit {
    private final static String TAG = "Debit";

    /**
     * Every request built in this class puts this value in its namespace field.
     */
    private final static String NAMESPACE = "Bank.Debit";

    //-----------------------------------------------------------------------------------------------
    // interfaces
    //-----------------------------------------------------------------------------------------------
    public interface OnProcessTransactionWithDialogComplete {
        /**
         * Used by createTransaction and continueTransaction; onCancel is what sets it apart from
         * OnProcessTransactionComplete.
         */
        public void onSuccess(Transaction transaction);
        public void onCancel();
        public void onError(com.v1.ralnevan.android.Error error);
    }
    
    /**
     * Used by cancelTransaction, getTransaction, openTransaction and closeTransaction.
     */
    public interface OnProcessTransactionComplete {
        public void onSuccess(Transaction transaction);
        public void onError(com.v1.ralnevan.android.Error error);
    }

    /**
     * Used by getPendingTransactions, which yields only transaction ids, not full Transaction
     * objects.
     */
    public interface OnGetTransactionIdsComplete {
        public void onSuccess(ArrayList<String> transactionIDs);
        public void onError(com.v1.ralnevan.android.Error error);
    }
    
    /**
     * Holder for a transaction parsed from JSON. The string fields start empty rather than null,
     * and mItems stays null until setItems or setFromJson runs.
     */
    public static class Transaction {
        private static final String KEY_ID = "id";
        private static final String KEY_ITEMS = "items";
        private static final String KEY_COMMENT = "comment";
        private static final String KEY_STATE = "state";
        private static final String KEY_PUBLISHED = "published";
        private static final String KEY_UPDATED = "updated";

        String mId = "";
        ArrayList<BillingItem> mItems;
        String mComment = "";
        String mState = "";
        String mPublished = "";
        String mUpdated = "";

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public ArrayList<BillingItem> getItems() {
            return mItems;
        }

        public void setItems(ArrayList<BillingItem> items) {
            this.mItems = items;
        }

        public String getComment() {
            return mComment;
        }

        public void setComment(String comment) {
            this.mComment = comment;
        }

        public String getState() {
            return mState;
        }

        public void setState(String state) {
            this.mState = state;
        }

        public String getPublished() {
            return mPublished;
        }

        public void setPublished(String published) {
            this.mPublished = published;
        }
        
        /**
         * getUpdate and setUpdate read and write the same mUpdated field as getUpdated and
         * setUpdated, so the two pairs are interchangeable.
         */
        public String getUpdate() {
            return mUpdated;
        }

        public void setUpdate(String updated) {
            this.mUpdated = updated;
        }
        
        public String getUpdated() {
            return mUpdated;
        }

        public void setUpdated(String updated) {
            this.mUpdated = updated;
        }

        /**
         * json must be non-null, since setFromJson calls methods on it directly.
         */
        public static Transaction createFromJson(JSONObject json) {
            Transaction transaction = new Transaction();
            transaction.setFromJson(json);

            return transaction;
        }

        /**
         * optString returns an empty string for a missing key, so absent fields keep the
         * empty-string default. mItems is always replaced by a fresh list, which is empty when the
         * items array is absent.
         */
        public void setFromJson(JSONObject json) {
            this.setId(json.optString(KEY_ID));
            this.setComment(json.optString(KEY_COMMENT));
            this.setState(json.optString(KEY_STATE));
            this.setPublished(json.optString(KEY_PUBLISHED));
            this.setUpdated(json.optString(KEY_UPDATED));
            ArrayList<BillingItem> items = new ArrayList<BillingItem>();
            final JSONArray itemsArray = json.optJSONArray(KEY_ITEMS);
            if (itemsArray != null) {
                // Items are appended in array order, so a list index matches its JSON index.
                for (int i = 0; i < itemsArray.length(); i++) {
                    final JSONObject item = itemsArray.optJSONObject(i);
                    items.add(BillingItem.createFromJson(item));
                }
            }

            this.setItems(items);
        }

    }

    /**
     * Pairs an ItemData with a quantity. The quantity defaults to 0, and mItem stays null until it
     * is set.
     */
    public static class BillingItem {
        private static final String KEY_ITEM = "item";
        private static final String KEY_QUANTITY = "quantity";

        private ItemData mItem;
        private int mQuantity = 0;

        public ItemData getItem() {
            return mItem;
        }
        public void setItem(ItemData mItem) {
            this.mItem = mItem;
        }
        public int getQuantity(){
            return mQuantity;
        }
        public void setQuantity(int quantity) {
            this.mQuantity = quantity;
        }

        public static BillingItem createFromJson(JSONObject json) {
            BillingItem item = new BillingItem();
            item.setFromJson(json);

            return item;
        }

        public void setFromJson(JSONObject json) {
            // optInt gives 0 when quantity is missing and coerces numeric strings. For example,
            // {"quantity":"3"} yields 3.
            this.setItem(ItemData.createFromJson(json.optJSONObject(KEY_ITEM)));
            this.setQuantity(json.optInt(KEY_QUANTITY));
        }

        /**
         * Writes the same item and quantity keys that setFromJson reads, so a round trip keeps
         * both. A JSONException is only printed, and the partly filled object is still returned.
         */
        public JSONObject toJsonObject() {
            final JSONObject json = new JSONObject();
            try {
                json.put(KEY_ITEM, this.getItem().toJsonObject());
                json.put(KEY_QUANTITY, this.getQuantity());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

    /**
     * On the non-US path the callback is registered before the JSON is built. Any failure while
     * building or sending, including a null items list on the iterator call, is caught and logged,
     * and onComplete hears nothing from this method.
     */
    public static void createTransaction(ArrayList<BillingItem> items, String comment, OnProcessTransactionWithDialogComplete onComplete) {
        if (Platform.getInstance().isUS()) {
            USBankDebitImpl.createTransaction(items, comment, onComplete);           
        } else {
        // push returns the id for this request, which is sent as a decimal string in request_id.
        final int rid = CallbackRegistry.getInstance().push(onComplete);
        try {
            final JSONObject json = new JSONObject();
            final JSONArray itemArray = new JSONArray();
            Iterator<BillingItem> ite = items.iterator();
            while (ite.hasNext()) {
                BillingItem item = ite.next();
                itemArray.put(item.toJsonObject());
            }

            json.put("request_id", Integer.toString(rid));
            json.put("namespace", NAMESPACE);
            // The method field is the enum ordinal, so reordering the JNIProxy.SocialAPIs
            // constants changes the number sent.
            json.put("method", JNIProxy.SocialAPIs.BANK_DEBIT_CREATE_TRANSACTION.ordinal());
            json.put("items", itemArray);
            json.put("comment", comment);
            MLog.v(TAG, "sending social api request:" + json.toString());

            JNIProxy.sendSocialAPIRequest(json.toString());
        } catch (Exception e) {
            Log.e(TAG, "json serialize error:" + e.getMessage());
        }
        }
    }

    /**
     * Same request shape as the other single-transaction calls, but it takes the callback that has
     * onCancel.
     */
    public static void continueTransaction(String transactionId, OnProcessTransactionWithDialogComplete onComplete) {
        if (Platform.getInstance().isUS()) {
            USBankDebitImpl.continueTransaction(transactionId, onComplete);           
        } else {
        final int rid = CallbackRegistry.getInstance().push(onComplete);
        try {
            final JSONObject json = new JSONObject();
            json.put("request_id", Integer.toString(rid));
            json.put("namespace", NAMESPACE);
            json.put("method", JNIProxy.SocialAPIs.BANK_DEBIT_CONTINUE_TRANSACTION.ordinal());
            json.put("transaction_id", transactionId);
            MLog.v(TAG, "sending social api request:" + json.toString());

            JNIProxy.sendSocialAPIRequest(json.toString());
        } catch (Exception e) {
            Log.e(TAG, "json serialize error:" + e.getMessage());
        }
        }
    }

    /**
     * Same layout as continueTransaction, but with the cancel method ordinal and a callback that
     * has no onCancel.
     */
    public static void cancelTransaction(String transactionId, OnProcessTransactionComplete onComplete) {
        if (Platform.getInstance().isUS()) {
            USBankDebitImpl.cancelTransaction(transactionId, onComplete);           
        } else {
        final int rid = CallbackRegistry.getInstance().push(onComplete);
        try {
            final JSONObject json = new JSONObject();
            json.put("request_id", Integer.toString(rid));
            json.put("namespace", NAMESPACE);
            json.put("method", JNIProxy.SocialAPIs.BANK_DEBIT_CANCEL_TRANSACTION.ordinal());
            json.put("transaction_id", transactionId);
            MLog.v(TAG, "sending social api request:" + json.toString());

            JNIProxy.sendSocialAPIRequest(json.toString());
        } catch (Exception e) {
            Log.e(TAG, "json serialize error:" + e.getMessage());
        }
        }
    }

    /**
     * Only the method ordinal differs from cancelTransaction.
     */
    public static void getTransaction(String transactionId, OnProcessTransactionComplete onComplete) {
        if (Platform.getInstance().isUS()) {
            USBankDebitImpl.getTransaction(transactionId, onComplete);           
        } else {
        final int rid = CallbackRegistry.getInstance().push(onComplete);
        try {
            final JSONObject json = new JSONObject();
            json.put("request_id", Integer.toString(rid));
            json.put("namespace", NAMESPACE);
            json.put("method", JNIProxy.SocialAPIs.BANK_DEBIT_GET_TRANSACTION.ordinal());
            json.put("transaction_id", transactionId);
            MLog.v(TAG, "sending social api request:" + json.toString());

            JNIProxy.sendSocialAPIRequest(json.toString());
        } catch (Exception e) {
            Log.e(TAG, "json serialize error:" + e.getMessage());
        }
        }
    }

    /**
     * Carries no payload beyond the common request_id, namespace and method fields.
     */
    public static void getPendingTransactions(OnGetTransactionIdsComplete onComplete) {
        if (Platform.getInstance().isUS()) {
            USBankDebitImpl.getPendingTransactions(onComplete); 
        } else {

        final int rid = CallbackRegistry.getInstance().push(onComplete);
        try {
            final JSONObject json = new JSONObject();
            json.put("request_id", Integer.toString(rid));
            json.put("namespace", NAMESPACE);
            json.put("method", JNIProxy.SocialAPIs.BANK_DEBIT_GET_PENDING_TRANSACTIONS.ordinal());
            MLog.v(TAG, "sending social api request:" + json.toString());

            JNIProxy.sendSocialAPIRequest(json.toString());
        } catch (Exception e) {
            Log.e(TAG, "json serialize error:" + e.getMessage());
        }
        }
    }

    /**
     * Unlike the methods above, openTransaction and closeTransaction have no US branch and always
     * go through JNIProxy, whatever the platform.
     */
    public static void openTransaction(String transactionId, OnProcessTransactionComplete onComplete) {
        final int rid = CallbackRegistry.getInstance().push(onComplete);
        try {
            final JSONObject json = new JSONObject();
            json.put("request_id", Integer.toString(rid));
            json.put("namespace", NAMESPACE);
            json.put("method", JNIProxy.SocialAPIs.BANK_DEBIT_OPEN_TRANSACTION.ordinal());
            json.put("transaction_id", transactionId);
            MLog.v(TAG, "sending social api request:" + json.toString());

            JNIProxy.sendSocialAPIRequest(json.toString());
        } catch (Exception e) {
            Log.e(TAG, "json serialize error:" + e.getMessage());
        }
    }

    /**
     * Identical to openTransaction except for the method ordinal.
     */
    public static void closeTransaction(String transactionId, OnProcessTransactionComplete onComplete) {
        final int rid = CallbackRegistry.getInstance().push(onComplete);
        try {
            final JSONObject json = new JSONObject();
            json.put("request_id", Integer.toString(rid));
            json.put("namespace", NAMESPACE);
            json.put("method", JNIProxy.SocialAPIs.BANK_DEBIT_CLOSE_TRANSACTION.ordinal());
            json.put("transaction_id", transactionId);
            MLog.v(TAG, "sending social api request:" + json.toString());

            JNIProxy.sendSocialAPIRequest(json.toString());
        } catch (Exception e) {
            Log.e(TAG, "json serialize error:" + e.getMessage());
        }
    }
}
