/*
 * Connects in-app billing purchases to bank credit on the server. One shared Purchase instance
 * sets up the billing service, registers an observer and checks whether billing is supported;
 * invokeIAB stores the caller's callback and requests a purchase. When the billing service reports
 * a purchase state change, the signed data and signature are wrapped as a JSON receipt and sent to
 * create a bank transaction: success acknowledges the order, while failures store the pair in
 * shared preferences keyed by the signed data. checkOrphanedReceipt later resends the stored pairs
 * and removes each one once the server credits it or rejects it as invalid.
 */
package com.v1.ralnevan.android.us;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.iab.BillingService;
import com.v1.ralnevan.android.iab.Consts;
import com.v1.ralnevan.android.iab.RalnevanBillingService;
import com.v1.ralnevan.android.iab.RalnevanPurchaseObserver;
import com.v1.ralnevan.android.iab.ResponseHandler;
import com.v1.ralnevan.android.iab.Security;
import com.v1.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /**
     * One stored receipt. It is valid only with both fields set and blank with neither, so a
     * half-filled entry is neither valid nor blank.
     */
    public static class OrphanedData {
        public String signedData  = null;
        public String signature = null;
        public boolean isValid() {
            return signedData != null && signature != null;
        }
        public boolean isBlank() {
            return signedData == null && signature == null;
        }
    }

    /**
     * onCancel and onError follow the purchase request response, while onSuccess and onCreditFail
     * follow the server credit attempt.
     */
    public  interface OnInvokeIABComplete {
        public void onSuccess();
        public void onCancel();
        public void onError();
        public void onCreditFail();
    }

    private static String TAG = "Purchase";
    /**
     * Preferences file where each key is a signed data string and its value the matching
     * signature.
     */
    private static String ORPHANED_PREFS_NAME = "RalnevanWWNativeSdkOrphanedData";

    /**
     * Only the most recent invokeIAB callback is kept; a new request replaces the earlier one.
     */
    private OnInvokeIABComplete onIABComplete;

    /**
     * False until the observer's onBillingSupported reports otherwise.
     */
    private boolean billingSupported;
    private IABPurchaseObserver purchaseObserver;

    private static Purchase sInstance = null;

    /**
     * Only the first call builds the instance; later calls return it and ignore their activity
     * argument.
     */
    public static Purchase createInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new Purchase(activity);
        }
        return sInstance;
    }

    private static RalnevanBillingService billingService = null;
    /**
     * The observer is registered before the support check is sent, so billingSupported can be set
     * by its reply through onBillingSupported.
     */
    private Purchase(Activity activity) {
        billingService = new RalnevanBillingService();
        billingService.setContext(activity);

        purchaseObserver = new IABPurchaseObserver(activity, new Handler());

        ResponseHandler.register(purchaseObserver);
        MLog.d(TAG, "purchaseObserver registerd");
        billingService.checkBillingSupported();
    }

    /**
     * Null until createInstance has run.
     */
    public static Purchase getInstance() {
        return sInstance;
    }

    public static boolean hasInstantiated() {
        return (sInstance != null);
    }

    private void setBillingSupported(boolean value) {
        billingSupported = value;
    }

    public boolean isBillingSupported() {
        return billingSupported;
    }

    private class IABPurchaseObserver extends RalnevanPurchaseObserver {
        public IABPurchaseObserver(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            MLog.v(TAG, "onBillingSupported" + supported);
            setBillingSupported(supported);
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            MLog.v(TAG, "onRequestPurchaseResponse" + responseCode.toString());
            // RESULT_OK gives no callback here; success is reported only after the purchase state
            // change has been credited on the server.
            if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                getOnComplete().onCancel();
            } else if (responseCode != Consts.ResponseCode.RESULT_OK) {
                getOnComplete().onError();
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            MLog.v(TAG, "onRestoreTransactionsResponse request"  + request.toString());
            MLog.v(TAG, "onRestoreTransactionsResponse response" + responseCode.toString());
        }

        @Override
        public void onPurchaseStateChange(String signedData, String signature) {
            MLog.v(TAG, "onPurchaseStateChanged " + signedData + ":" + signature);
            handlePurchaseStateChange(signedData, signature);
        }
    }

    /**
     * Invoke IAB when user purchases the item using Bank's UI
     * @param iapId the iap ID
     */
    public void invokeIAB(String iapId, OnInvokeIABComplete onComplete) {
        onIABComplete = onComplete;
        MLog.v(TAG, "request purchase = " + iapId);
        billingService.requestPurchase(iapId, null);
    }

    /**
     * When no callback is set, a new no-op callback is returned, so observer events that arrive
     * before any invokeIAB do not throw.
     */
    public OnInvokeIABComplete getOnComplete() {
        if (onIABComplete == null) {
            return new OnInvokeIABComplete() {
                @Override
                public void onSuccess() {}

                @Override
                public void onCancel() {}

                @Override
                public void onError() {}

                @Override
                public void onCreditFail() {}
            };
        }
        return onIABComplete;
    }

    // invoke when purchase state is changed
    private void handlePurchaseStateChange(final String signedData, final String signature) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", signedData);
            jsonObject.put("signature", signature);
            // The receipt has the form {"data":<signedData>,"signature":<signature>} and is sent
            // with quantity 1 and an empty first argument.
            final String receipt = jsonObject.toString();
            MLog.v(TAG, "handlePurchaseStateChange");

            String productId = getProductId(signedData);
            // With no product id, nothing is acknowledged or stored and no callback is called.
            if (productId == null) {
                MLog.v(TAG, "productId is missing in the signed data");
                return;
            }

            USBankCredit.createTransaction("", productId, 1, receipt, new USBankCredit.OnProcessTransactionComplete() {
                @Override
                public void onSuccess(String txnid) {
                    // The order is acknowledged only after the server has credited it, so on
                    // failure the purchase stays unacknowledged and the pair is kept for retry.
                    billingService.sendOrderProcessedAck(signedData);
                    getOnComplete().onSuccess();
                }

                @Override
                public void onError(com.v1.ralnevan.android.Error error) {
                    // billingService serves as the Context for writing the preferences, so the
                    // pair is stored for checkOrphanedReceipt.
                    storeOrphanedData(signedData, signature, billingService);
                    getOnComplete().onCreditFail();
                    MLog.e(TAG, "credit createTransaction failed");
                }

                @Override
                public void onFailure(JSONObject response) {
                    try {
                        String errMsg = response.getString("error_msg");

                        MLog.d(TAG, "error_msg: " + errMsg);
                        // An invalid_payment reply is acknowledged and not stored, and in this
                        // branch no callback is called.
                        if (errMsg.equalsIgnoreCase("bank.errors.invalid_payment")) {
                            // transaction is invalid
                            billingService.sendOrderProcessedAck(signedData);
                        } else {
                            // retry
                            storeOrphanedData(signedData, signature, billingService);
                            getOnComplete().onCreditFail();
                        }
                    } catch (JSONException e1) {
                        // If the failure reply has no error_msg, the pair is stored but no
                        // callback is called.
                        storeOrphanedData(signedData, signature, billingService);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Verifies the signed data through Security.verifyPurchase and returns the product id of the
     * first purchase that has a notificationId, or null when verification gives null or no
     * purchase has one.
     */
    private String getProductId(String signedData) {
        ArrayList<Security.VerifiedPurchase> purchases;
        purchases = Security.verifyPurchase(signedData, null);
        if (purchases != null) {
            for (Security.VerifiedPurchase purchase : purchases) {
                if (purchase.notificationId != null) {
                    String productId = purchase.productId;
                    return productId;
                }
            }
            return null;
        } else {
            MLog.v(TAG, "purchase is null");
        }
        return null;
    }

    // retrieve all orphaned data, add credit again
    public void checkOrphanedReceipt() {
        // Results arrive in the callbacks, so stored entries are cleared only as each reply comes
        // in.
        ArrayList<OrphanedData> orphanedDataList = loadOrphanedDataList();
        for (final OrphanedData orphaned : orphanedDataList) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", orphaned.signedData);
                jsonObject.put("signature", orphaned.signature);

                final String receipt = jsonObject.toString();
                MLog.v(TAG, "retry failed credit = " + receipt);

                String productId = getProductId(orphaned.signedData);
                if (productId == null) {
                    MLog.v(TAG, "productId is missing in the signed data");
                    // break, not continue: an entry without a product id ends the pass, and later
                    // entries wait for the next call.
                    break;
                }

                USBankCredit.createTransaction("", productId,1,receipt, new USBankCredit.OnProcessTransactionComplete() {
                    @Override
                    public void onSuccess(String txnid) {
                        MLog.d(TAG, "retry credit successfully");
                        billingService.sendOrderProcessedAck(orphaned.signedData);
                        clearOrphanedData(orphaned.signedData);
                    }
                    @Override
                    public void onError(com.v1.ralnevan.android.Error error) {
                        // An error reply keeps the entry, so it is retried on the next call.
                        MLog.e(TAG, "retry credit with error : " + error.toString());
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        try {
                            String errMsg = response.getString("error_msg");
                            MLog.d(TAG, "retry credit failed : " + errMsg);
                            // Besides invalid_payment, parameter_missing is also treated as final
                            // here, so the entry is acknowledged and removed instead of being
                            // retried.
                            if (errMsg.equalsIgnoreCase("bank.errors.invalid_payment") ||
                                    errMsg.equalsIgnoreCase("bank.errors.parameter_missing")) {
                                // transaction is invalid
                                billingService.sendOrderProcessedAck(orphaned.signedData);
                                clearOrphanedData(orphaned.signedData);
                            }
                        } catch (JSONException e) {
                            // retry later
                        }
                    }
                });

            } catch (JSONException e) {
                MLog.v(TAG, "retry credit exception");
                e.printStackTrace();
                // A JSON error skips only this entry; the loop goes on with the next one.
                continue;
            }
        }
    }

    private void clearOrphanedData(String signedData) {
        MLog.v(TAG, "clearing data = " + signedData);
        // Uses the current activity from ActivityStorage; if commit fails, the entry stays and is
        // sent again on the next retry.
        SharedPreferences prefs = ActivityStorage.getInstance().getCurrent().getSharedPreferences(ORPHANED_PREFS_NAME,0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(signedData);
        boolean success = editor.commit();
        if (!success) {
            MLog.e(TAG, "Clearing orphanedData failed:" + signedData);
        }
    }

    /**
     * Reads every stored key; only pairs that have both a signed data string and a signature are
     * returned, and the rest are logged and left in the file.
     */
    private ArrayList<OrphanedData> loadOrphanedDataList() {
        SharedPreferences prefs = ActivityStorage.getInstance().getCurrent().getSharedPreferences(ORPHANED_PREFS_NAME,0);
        ArrayList<OrphanedData> orphanedList = new ArrayList<>();

        Set<String> datas = prefs.getAll().keySet();
        Iterator<String> ite = datas.iterator();
        while (ite.hasNext()) {
            OrphanedData data = new OrphanedData();
            data.signedData = ite.next();
            data.signature = prefs.getString(data.signedData,null);
            if (data.isValid()) {
                orphanedList.add(data);
            } else {
                if (data.isBlank()) {
                    MLog.i(TAG, "Stored orphanedData is blank");
                } else {
                    MLog.e(TAG, "Stored orphanedData is broken:" + data);
                }
            }
        }
        return orphanedList;
    }

    /**
     * orphanedData に IAB の signedData/signature を保存
     * 買い物をして、サーバーのトランザクションの組み込みが失敗時に呼ばれる
     */
    public static void storeOrphanedData(String signedData, String signature, Context context) {
        // Storing the same signed data again overwrites its earlier entry, so each purchase is
        // kept only once; commit writes synchronously and returns false on failure.
        SharedPreferences prefs = context.getSharedPreferences(ORPHANED_PREFS_NAME,0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(signedData,signature);
        MLog.i(TAG, "Writing IAB signedData to device");
        boolean success = editor.commit();
        if (!success) {
            MLog.e(TAG, "Writing orphanedData failed:" + signedData + ":" + signature);
        }
    }

    public void onStop() {
    }

    /**
     * Unbinds the static billing service that the constructor set up; sInstance is not cleared
     * here.
     */
    public void onDestroy() {
        MLog.i(TAG, "destory");
        billingService.unbind();
    }
}
