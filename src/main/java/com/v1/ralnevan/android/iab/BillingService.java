/*
 * Queues billing requests in a static list, binds to the market's billing service when no binder
 * is held, and sends every queued request once the binder arrives. Each sent request is recorded
 * under the id the market returns. Answers come back through onStart: a response code is matched
 * to its recorded request and removed, while purchase state changes and the billing check's result
 * go straight to ResponseHandler. The binder, the queue and the recorded requests are static and
 * guarded by the class lock, so a request queued on one instance can be sent by whichever
 * instance's connection comes up.
 */
package com.v1.ralnevan.android.iab;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.v1.ralnevan.android.utils.MLog;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to Google's market billing service (in-app billing version 2) for this version: requests go
 * to the market over its binder, and the market's broadcasts come back through
 * {@link BillingReceiver} as commands to {@link RalnevanBillingService}. The binder and the requests
 * waiting for answers are shared by every instance.
 */
public class BillingService extends Service {
    private static final String TAG = "BillingService";

    /**
     * Null until onServiceConnected sets it, and null again after onServiceDisconnected; every
     * read and write holds the class lock.
     */
    private static IMarketBillingService market;
    /**
     * Requests waiting to be sent, in the order run() added them; runPending or failPending drains
     * the whole list.
     */
    private static final LinkedList<BillingRequest> pending = new LinkedList<BillingRequest>();
    /**
     * Sent requests keyed by the market's request id, so that a later RESPONSE_CODE command can
     * find the request it answers.
     */
    private static final HashMap<Long, BillingRequest> sent = new HashMap<Long, BillingRequest>();

    /**
     * Defaults to the service itself; setContext replaces it, and makeRequestBundle, bindToMarket
     * and unbind all go through it.
     */
    private Context context = this;
    /**
     * Whether bindService last succeeded on this instance; unbind only calls unbindService while
     * it is true.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (BillingService.class) {
                // The binder is set under the lock before runPending starts, so the loop reads the
                // new binder.
                market = IMarketBillingService.Stub.asInterface(binder);
            }
            // Sends whatever was queued while the bind was in progress.
            runPending();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (BillingService.class) {
                // After this, run() sees no binder and binds again, and runPending answers any
                // request it still polls with RESULT_SERVICE_UNAVAILABLE.
                market = null;
            }
        }
    };

    /** A request to the market; it waits until the market is bound. */
    public abstract class BillingRequest {
        protected long requestId;

        /**
         * The request is queued first and the binder is checked under the same lock. A binder that
         * connects before the bind call therefore still finds the request in the queue. With a
         * binder it sends at once; without one it binds and leaves sending to onServiceConnected.
         * A refused bind answers every queued request, not only this one, with
         * RESULT_BILLING_UNAVAILABLE and returns false.
         */
        final boolean run() {
            boolean send;
            synchronized (BillingService.class) {
                pending.add(this);
                send = market != null;
            }
            if (send) {
                runPending();
                return true;
            }
            if (bindToMarket()) {
                return true;
            }
            failPending();
            return false;
        }

        /**
         * Sends on the given binder and returns the market's request id; runPending records the
         * request under that id only when it is zero or more.
         */
        protected abstract long send(IMarketBillingService market) throws RemoteException;

        /**
         * Receives the market's answer or a local failure code; the base does nothing, so a
         * subclass without an override drops it.
         */
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
        }

        /**
         * Every request carries the method name, API version 1 and the package name of the current
         * context.
         */
        protected Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, context.getPackageName());
            return request;
        }
    }

    class CheckBillingSupported extends BillingRequest {
        @Override
        protected long send(IMarketBillingService market) throws RemoteException {
            // The market answers this check in the returned bundle. The result goes to the
            // observer here, and no request id is returned for later matching.
            int code = market.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"))
                    .getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
            ResponseHandler.checkBillingSupportedResponse(code == Consts.ResponseCode.RESULT_OK.ordinal());
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            // Any failure code reports billing as unsupported.
            ResponseHandler.checkBillingSupportedResponse(false);
        }
    }

    /** A purchase of a product; the market opens its buy page for it. */
    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        protected long send(IMarketBillingService market) throws RemoteException {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            // The payload is optional; when it is null its key is left out of the bundle.
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            Bundle response = market.sendBillingRequest(request);
            // The buy page comes back as a PendingIntent, which the observer starts from its
            // activity; the purchase itself is reported separately through purchaseStateChanged.
            PendingIntent buyPage = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            if (buyPage != null) {
                ResponseHandler.buyPageIntentResponse(buyPage, new Intent());
            }
            // The returned id lets checkResponseCode route the market's later response code back
            // to this request.
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /** Asks the market to send the app's purchases again. */
    public class RestoreTransactions extends BillingRequest {
        @Override
        protected long send(IMarketBillingService market) throws RemoteException {
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            // Each restore carries a fresh random nonce from Security.
            request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
            return market.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /** Asks for the purchases behind the market's notifications, or confirms them as handled. */
    class NotificationRequest extends BillingRequest {
        /**
         * There is no responseCodeReceived override, so response codes for these requests reach
         * the base method and are dropped.
         */
        private final String method;
        private final String[] notifyIds;

        NotificationRequest(String method, String[] notifyIds) {
            this.method = method;
            this.notifyIds = notifyIds;
        }

        @Override
        protected long send(IMarketBillingService market) throws RemoteException {
            Bundle request = makeRequestBundle(method);
            request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, notifyIds);
            return market.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    public void setContext(Context context) {
        // attachBaseContext gives this Service its base context, and the field makes the request
        // bundles, binding and unbinding use the same context. ContextWrapper allows a base
        // context to be attached only once, so this suits an instance that has none yet.
        attachBaseContext(context);
        this.context = context;
    }

    /**
     * Each entry point builds a new request and returns run()'s result: true when the request was
     * sent or a bind was started, false when binding was refused.
     */
    public boolean checkBillingSupported() {
        return new CheckBillingSupported().run();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).run();
    }

    protected boolean getPurchaseInformation(int startId, String[] notifyIds) {
        return new NotificationRequest("GET_PURCHASE_INFORMATION", notifyIds).run();
    }

    protected boolean confirmNotifications(int startId, String[] notifyIds) {
        return new NotificationRequest("CONFIRM_NOTIFICATIONS", notifyIds).run();
    }

    /**
     * Binds with BIND_AUTO_CREATE to the billing action in the market's package. A
     * SecurityException counts as a refused bind, and the result becomes run()'s answer.
     */
    private boolean bindToMarket() {
        try {
            bound = context.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
                    connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            MLog.e(TAG, "Binding to the market was refused", e);
            bound = false;
        }
        return bound;
    }

    /**
     * Takes one request at a time under the lock, together with the binder current at that moment,
     * and makes the remote call outside the lock. A null binder or a RemoteException answers that
     * request with RESULT_SERVICE_UNAVAILABLE and moves on; the loop ends when the queue is empty.
     */
    private void runPending() {
        while (true) {
            BillingRequest request;
            IMarketBillingService current;
            synchronized (BillingService.class) {
                request = pending.poll();
                current = market;
            }
            if (request == null) {
                return;
            }
            try {
                if (current == null) {
                    request.responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
                    continue;
                }
                long id = request.send(current);
                // Ids below zero are not recorded, so no later response code can reach such a
                // request.
                if (id >= 0) {
                    request.requestId = id;
                    synchronized (BillingService.class) {
                        sent.put(id, request);
                    }
                }
            } catch (RemoteException e) {
                MLog.e(TAG, "Billing request failed", e);
                request.responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
            }
        }
    }

    /**
     * Empties the queue, answering each request with RESULT_BILLING_UNAVAILABLE; for
     * CheckBillingSupported that becomes an unsupported result.
     */
    private void failPending() {
        while (true) {
            BillingRequest request;
            synchronized (BillingService.class) {
                request = pending.poll();
            }
            if (request == null) {
                return;
            }
            request.responseCodeReceived(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
        }
    }

    /**
     * bound is cleared first, so a second call does nothing. An IllegalArgumentException from
     * unbindService is only logged. The static binder field is not cleared here.
     */
    public void unbind() {
        if (bound) {
            bound = false;
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                MLog.w(TAG, "Market was not bound");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding to this service yields no interface; it takes its commands through onStart.
        return null;
    }

    /** A command of {@link BillingReceiver} or of the app ({@link Consts#ACTION_CONFIRM_NOTIFICATION}). */
    @Override
    public void onStart(Intent intent, int startId) {
        String action = intent.getAction();
        if (Consts.ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
            // The receiver passes one notification id, so it is wrapped in a one-element array.
            getPurchaseInformation(startId, new String[] {intent.getStringExtra(Consts.NOTIFICATION_ID)});
        } else if (Consts.ACTION_CONFIRM_NOTIFICATION.equals(action)) {
            confirmNotifications(startId, intent.getStringArrayExtra(Consts.NOTIFICATION_ID));
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(startId, intent.getStringExtra(Consts.INAPP_SIGNED_DATA),
                    intent.getStringExtra(Consts.INAPP_SIGNATURE));
        } else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            // A missing request id becomes -1 and a missing code becomes RESULT_ERROR's ordinal;
            // checkResponseCode ignores any id with no recorded request.
            checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1), Consts.ResponseCode.valueOf(
                    intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
        }
    }

    /**
     * Looks the request up without removing it, unlike checkResponseCode.
     */
    protected BillingRequest getSentRequest(long requestId) {
        synchronized (BillingService.class) {
            return sent.get(requestId);
        }
    }

    protected void purchaseStateChanged(int startId, String signedData, String signature) {
        // Data and signature are passed on as they came; the observer decides what to do with
        // them.
        ResponseHandler.handlePurchaseStateChanged(signedData, signature);
    }

    protected void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
        BillingRequest request;
        synchronized (BillingService.class) {
            // Removing the entry means a repeated response code for the same id reaches the
            // request only once.
            request = sent.remove(requestId);
        }
        if (request != null) {
            request.responseCodeReceived(responseCode);
        }
    }
}
