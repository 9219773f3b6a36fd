/*
 * Relays billing service responses to one statically registered PurchaseObserver, telling an
 * analytics manager for each response whether an observer was present. When none is registered,
 * the response is reported as a failure and dropped. Purchase state changes are handled on a new
 * background thread holding the class lock, which first reports each purchase in the signed data
 * and then hands the whole data once to the observer.
 */
package com.ralnevan.global.android.bank.iab;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.global.android.bank.BankAnalyticsManagerFactory;
import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.iab.BillingService.RequestPurchase;
import com.ralnevan.global.android.bank.iab.BillingService.RestoreTransactions;
import com.ralnevan.global.android.bank.iab.Consts.ResponseCode;
import com.ralnevan.global.android.bank.iab.PurchaseVerifier.VerifiedPurchase;
import com.ralnevan.global.android.util.MLog;

/**
 * A ResponseHandler provides helper methods for processing Billing Service
 * call/reponse operations.
 * 
 */
public class ResponseHandler {
    private static final String TAG = "ResponseHandler";
    /**
     * The registered observer. There is only one observer that responds
     * to the Ralnevan's billing responses.
     */
    private static PurchaseObserver sPurchaseObserver;
    
    /**
     * The PurchaseObserver instance is in charge of handling and relaying the Ralnevan's billing response
     * to the UI and callers registered on the responses.
     * @param observer the PurchaseObserver instance that will be notified on responses.
     */
    public synchronized static void register(PurchaseObserver observer) {
        MLog.i(TAG, "register observer");
        // Replaces any previous observer; only the latest registration receives responses.
        sPurchaseObserver = observer;
    }

    /**
     * Clears the registered observer.
     */
    public synchronized static void unregister(PurchaseObserver observer) {
        MLog.i(TAG, "unregister observer");
        // Clears whatever observer is registered, even when it is not the one passed in.
        sPurchaseObserver = null;
    }
    
    public static void checkBillingSupportedResponse(IBankAnalyticsManager am, boolean supported) {
        
        // Without a registered observer the answer is reported as a failure and discarded; it is
        // not kept for a later observer.
        if (sPurchaseObserver != null) {
            am.reportIapCheckBlgRspHndlrOk();
            
            sPurchaseObserver.onBillingSupported(supported);
        } else {
            am.reportIapCheckBlgRspHndlrFail("UI is not running");
        }
    }

    public static void buyPageIntentResponse(IBankAnalyticsManager am, PendingIntent pendingIntent, Intent intent) {
        if (sPurchaseObserver == null) {
            am.reportIapReqPurchRspHndlrFail("UI is not running");
            
            MLog.d(TAG, "UI is not running");
            return;
        }
        am.reportIapReqPurchRspHndlrOk();

        // The same analytics manager is passed on so the outcome of launching the buy page is
        // reported alongside this relay.
        sPurchaseObserver.startBuyPageActivity(pendingIntent, intent, am);
    }

    public static void responseCodeReceived(IBankAnalyticsManager am, Context context,
            RequestPurchase request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            am.reportIapRespCodeRspHndlrOk();
            
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        } else {
            am.reportIapRespCodeRspHndlrFail("UI is not running");
        }
    }


    /**
     * Overload chosen by the static type of the request; restore-transaction results go to
     * onRestoreTransactionsResponse instead of the purchase callback.
     */
    public static void responseCodeReceived(IBankAnalyticsManager am, Context context,
            RestoreTransactions request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            am.reportIapRespCodeRspHndlrOk();
            
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        } else {
            am.reportIapRespCodeRspHndlrFail("UI is not running");
        }
    }
    
    public static void handlePurchaseStateChanged(final String signedData, final String signature) {
        MLog.d(TAG, "handlePurchaseStateChanged");
        
        // The work runs on a fresh thread so the caller returns at once; nothing waits for it to
        // finish.
        Thread purchaseActionThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Same lock as the synchronized register and unregister, so the observer cannot be
                // replaced or cleared while this block runs, and concurrent notifications are
                // processed one at a time.
                synchronized (ResponseHandler.class) {
                    PurchaseVerifier.forEachPurchase(signedData, 
                            new PurchaseVerifier.IPurchaseOperator() {
                                @Override
                                public void process(VerifiedPurchase vp, String storeVisitId, BankCreditItem creditItem) {
                                    // Each purchase gets its own analytics manager built from the
                                    // store visit id decoded from that purchase's payload, so
                                    // events are attributed per store visit.
                                    IBankAnalyticsManager am = 
                                            BankAnalyticsManagerFactory.getDefaultFactory().newManager(true, storeVisitId, false);
                                    
                                    if (sPurchaseObserver != null) {
                                        // The full signed data is reported for each order, so data
                                        // holding three orders is reported three times.
                                        am.reportIapPurchStateRspHndlrOk(signedData);
                                    } else  {
                                        am.reportIapPurchStateRspHndlrFail("sPurchaseObserver is null");
                                        MLog.v(TAG, "sPurchaseObserver is null");
                                    }
                                }
                            });


                    // Called once for the whole signed data after the per-order reporting; if
                    // parsing failed the callback above never ran, yet a registered observer is
                    // still notified.
                    if (sPurchaseObserver != null) {
                        sPurchaseObserver.postPurchaseStateChanged(signedData, signature);
                    } 
                    
                }
            }
        });
        purchaseActionThread.start();
    }
}
