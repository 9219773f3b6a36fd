package com.ralnevan.global.android.bank.iab;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.iab.BillingService.RequestPurchase;
import com.ralnevan.global.android.bank.iab.BillingService.RestoreTransactions;
import com.ralnevan.global.android.bank.iab.Consts.ResponseCode;
import com.ralnevan.global.android.bank.iab.PurchaseVerifier.VerifiedPurchase;
import com.ralnevan.global.android.util.MLog;

import java.lang.reflect.Method;
import java.util.Date;

public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
        IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    private final Context mContext;
    private final Handler mHandler;
    private Method mStartIntentSender;
    private Object[] mStartIntentSenderArgs = new Object[5];

    private IBankAnalyticsManager mAnalytics;
    private IPurchaseVerifier mPurchaseVerifier;

    /**
     * A {@link PurchaseObserver} provides callback methods for various purchase
     * scenarios that subclasses implement.
     * @param context your current application context
     * @param analyticsManager the analytics manager used for reporting
     * @param purchaseVerifier the purchase verifier
     * @param handler a Handler
     */
    public PurchaseObserver(Context context, IBankAnalyticsManager analyticsManager, IPurchaseVerifier purchaseVerifier, Handler handler) {
        mContext = context;
        mHandler = handler;
        mAnalytics = analyticsManager;
        mPurchaseVerifier = purchaseVerifier;
        initCompatibilityLayer();
    }

    /**
     * Initialize compatibility layer for purchase observer
     */
    private void initCompatibilityLayer() {
        try {
            mStartIntentSender =
                mContext.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }
    
    public abstract void onBillingSupported(boolean supported);
    
    public abstract void onRequestPurchaseResponse(RequestPurchase request,
            ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
            ResponseCode responseCode);

    /**
     * Called on the handler's thread when a purchase state notification has
     * been received. Subclasses handle the purchased product here (i.e.,
     * credit the user's account with the new value).
     * 
     * @param signedData a json object that indicates what has been purchased
     * @param signature  the signature over signedData
     */
    public abstract void onPurchaseStateChange(String signedData, String signature);
    
    
    /**
     * Starts a purchase flow for the given application
     * @param pendingIntent A pending Intent object to launch the purchase page later. 
     * @param intent The fill-in Intent passed along when starting the purchase page. 
     * @param analyticsManager the analytics manager used for reporting
     */
    void startBuyPageActivity(PendingIntent pendingIntent,
            Intent intent, IBankAnalyticsManager analyticsManager) {
        
        mAnalytics.reportIapIntentShow();
        
        if (mStartIntentSender != null) {
            // This is on Android 2.0 and beyond.  The in-app buy page activity
            // must be on the activity stack of the application.
            analyticsManager.reportIapReqPurchAnd2PostOk();
            
            try {
                // Android 2.0 has startIntentSender(intentSender, fillInIntent,
                // flagsMask,
                // flagsValues, extraFlags) method and this method is not
                // supported in
                // Android 1.6 or earlier versions. We use Reflection APIs to
                // maintain binary compatiblity with Android 1.6 or earlier
                // versions.
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                mStartIntentSender.invoke(mContext, mStartIntentSenderArgs);
            } catch (Exception e) {
                analyticsManager.reportIapReqPurchAnd2PostFail(e.getMessage());
                MLog.e(TAG, "error starting activity", e);
            }
        } else {
            // Android 1.6 and 1.5 devices.
            analyticsManager.reportIapReqPurchAnd2PreOk();

            // This application must have the FLAG_ACTIVITY_NEW_TASK flag set
            // in order to start the buy page activity.
            try {
                pendingIntent.send(mContext, 0, intent);
            } catch (CanceledException e) {
                analyticsManager.reportIapReqPurchAnd2PreFail(e.getMessage());
                MLog.e(TAG, "error starting activity", e);
            }
        }
    }


    
    private void reportNgIabForAllPurchases(final String signedString) {
        if (signedString == null || signedString.length() == 0) {
            // Without signed data there are no purchases; report the missing receipt instead
            mAnalytics.reportMobaNilReceipt((signedString == null) ? "Signed data is null" : "Signed data is empty");
            
        } else {
            PurchaseVerifier.forEachPurchase(signedString, 
                    new PurchaseVerifier.IPurchaseOperator() {
                        @Override
                        public void process(VerifiedPurchase vp, String storeVisitId, BankCreditItem creditItem) {
                            mAnalytics.reportNgIabReceived(vp.orderId, new Date(vp.purchaseTime));
                        }
                    });
        }
        
    }
    
    /**
     * Post to the handler to execute on the UI Thread.
     * 
     * @param signedData
     *            a json object that indicates what has been purchased
     * @param signature
     *            the signature over signedData
     */
    void postPurchaseStateChanged(final String signedData, final String signature) {
        
        reportNgIabForAllPurchases(signedData);
        
        mHandler.post(new Runnable() {
           @Override
            public void run() {
                onPurchaseStateChange(signedData, signature);
            }
        });
    }
}
