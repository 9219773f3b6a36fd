/*
 * Queues billing requests, sends them once the market binder is present, and routes the market's
 * later answers back to the request that caused them. A request's run() puts it in the shared
 * pending queue and then either drains the queue at once or binds to the market, whose connection
 * callback drains it. A failed bind answers every waiting request with billing unavailable. Each
 * sent request that got a request id of zero or more is kept in the sent map under that id; a
 * response-code command removes it from there and calls its responseCodeReceived. All shared state
 * is guarded by the class lock, while calls to the market are made outside it.
 */
package com.ralnevan.global.android.bank.iab;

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
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.util.MLog;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to Google's market billing service (in-app billing version 2): requests go to the market
 * over its binder, and the market answers later with broadcasts that {@link BillingReceiver} turns
 * into commands for this service. The market binder and the requests waiting for an answer are
 * shared by every instance, so that the instance Android starts for a command finds the requests
 * that the bank screen's instance sent.
 */
public class BillingService extends Service {

    private static final String TAG = "BillingService";

    /**
     * Set and cleared only by the connection callbacks; while it is null, run() binds instead of
     * sending.
     */
    private static IMarketBillingService market;
    /**
     * Requests waiting to be sent, in the order run() added them; drained by runPending or
     * failPending.
     */
    private static final LinkedList<BillingRequest> pending = new LinkedList<BillingRequest>();
    /**
     * Requests sent but not yet answered, keyed by the market's request id; only ids of zero or
     * more are stored, so a -1 from a command never matches.
     */
    private static final HashMap<Long, BillingRequest> sent = new HashMap<Long, BillingRequest>();

    protected Context context;
    protected IMarketBillingServiceFactory factory;
    protected IPurchaseVerifier verifier;
    protected IBankAnalyticsManager analytics;
    /**
     * Tracks only this instance's own bind, so unbind() releases just a connection this instance
     * opened.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MLog.d(TAG, "Billing service connected");
            // A null binder leaves the market unset; with no factory, the standard AIDL stub wraps
            // the binder.
            synchronized (BillingService.class) {
                market = binder == null ? null
                        : factory != null ? factory.create(binder) : IMarketBillingService.Stub.asInterface(binder);
            }
            // Sends whatever queued up while binding, including requests from other instances,
            // outside the lock.
            runPending();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MLog.w(TAG, "Billing service disconnected");
            synchronized (BillingService.class) {
                // Later run() calls see no market and bind again; requests already in the sent map
                // keep waiting for their broadcast.
                market = null;
            }
        }
    };

    /** A request to the market; it waits until the market is bound. */
    abstract class BillingRequest {
        /**
         * Set by runPending from the market's answer; stays 0 for requests that got no id.
         */
        protected long requestId;

        /** Sends the request, binding to the market first if needed. */
        final void run() {
            boolean send;
            // Queueing and the market check share one lock, so a connection that arrives in
            // between still finds this request in the queue and sends it.
            synchronized (BillingService.class) {
                pending.add(this);
                send = market != null;
            }
            if (send) {
                runPending();
            } else if (!bindToMarket()) {
                // Drains the whole queue, so every waiting request is answered, not only this one.
                failPending();
            }
        }

        /** Sends the request and returns the market's request id (or -1 when none). */
        protected abstract long send(IMarketBillingService market) throws RemoteException;

        /** The market's answer to the request, which arrives later as a broadcast. */
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
        }

        protected Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            // Every request declares billing API version 1 and this app's package, read from the
            // context, so the context must be set before run().
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, context.getPackageName());
            return request;
        }
    }

    /** Whether the market takes in-app purchases; the answer goes to the registered observer. */
    class CheckBillingSupported extends BillingRequest {
        @Override
        protected long send(IMarketBillingService market) throws RemoteException {
            Bundle response = market.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            int code = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
            // The answer comes back in the response bundle and is reported at once; returning the
            // invalid id keeps this request out of the sent map.
            ResponseHandler.checkBillingSupportedResponse(analytics, code == Consts.ResponseCode.RESULT_OK.ordinal());
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            // Reached only when the request could not be sent (no market, a remote failure or a
            // failed bind), so billing is reported unsupported.
            ResponseHandler.checkBillingSupportedResponse(analytics, false);
        }
    }

    /** A purchase of a product; the market opens its buy page for it. */
    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String developerPayload;

        public RequestPurchase(String productId, String developerPayload) {
            this.mProductId = productId;
            this.developerPayload = developerPayload;
        }

        @Override
        protected long send(IMarketBillingService market) throws RemoteException {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            // The payload key is left out entirely when there is no payload.
            if (developerPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, developerPayload);
            }
            Bundle response = market.sendBillingRequest(request);
            PendingIntent buyPage = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            // The buy page is handed on only when the market returned one.
            if (buyPage != null) {
                ResponseHandler.buyPageIntentResponse(analytics, buyPage, new Intent());
            }
            // Falls back to -1 when the bundle has no request id, which keeps the request out of
            // the sent map.
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(analytics, context, this, responseCode);
        }
    }

    /** Asks the market to send the purchases of the app again. */
    public class RestoreTransactions extends BillingRequest {
        @Override
        protected long send(IMarketBillingService market) throws RemoteException {
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            // A fresh nonce from the verifier goes with the request, and the market's signed
            // answer carries it back.
            request.putLong(Consts.BILLING_REQUEST_NONCE, verifier.generateNonce());
            return market.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(analytics, context, this, responseCode);
        }
    }

    /** Asks the market for the purchases behind its notifications; they arrive as signed data. */
    class GetPurchaseInformation extends BillingRequest {
        private final String[] notifyIds;

        GetPurchaseInformation(String[] notifyIds) {
            this.notifyIds = notifyIds;
        }

        @Override
        protected long send(IMarketBillingService market) throws RemoteException {
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong(Consts.BILLING_REQUEST_NONCE, verifier.generateNonce());
            // When the request comes from a command, this is a one-element array holding that
            // command's notification id.
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, notifyIds);
            return market.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    /** Tells the market that the purchases behind its notifications are handled. */
    class ConfirmNotifications extends BillingRequest {
        private final String[] notifyIds;

        ConfirmNotifications(String[] notifyIds) {
            this.notifyIds = notifyIds;
        }

        @Override
        protected long send(IMarketBillingService market) throws RemoteException {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, notifyIds);
            return market.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    private boolean bindToMarket() {
        try {
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
            // BIND_AUTO_CREATE starts the market service if needed; false means Android found
            // nothing to bind to.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            MLog.e(TAG, "Binding to the market was refused", e);
            bound = false;
        }
        return bound;
    }

    private void runPending() {
        while (true) {
            BillingRequest request;
            IMarketBillingService current;
            synchronized (BillingService.class) {
                // Each pass takes one request and the current market under the lock, then sends
                // outside it so a remote call does not hold the lock.
                request = pending.poll();
                current = market;
            }
            if (request == null) {
                return;
            }
            try {
                if (current == null) {
                    // The market went away after the request was queued, so the request is
                    // answered as service unavailable and the loop moves on.
                    request.responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
                    continue;
                }
                long id = request.send(current);
                // Example: an id of 42 stores the request under 42 for checkResponseCode, while -1
                // stores nothing.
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

    private void failPending() {
        BillingRequest request;
        while (true) {
            synchronized (BillingService.class) {
                request = pending.poll();
            }
            if (request == null) {
                return;
            }
            // Every waiting request, whichever instance queued it, learns that billing is
            // unavailable.
            request.responseCodeReceived(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
        }
    }

    /** Unbinds from the market. */
    public void unbind() {
        if (bound) {
            // Cleared before unbinding, so a second call does nothing.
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
        // No client binds to this service; it works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleCommand(intent, startId);
        }
        // Android does not recreate the service after killing it unless start commands are still
        // waiting.
        return START_NOT_STICKY;
    }

    /** A command from {@link BillingReceiver}. */
    protected void handleCommand(Intent intent, int startId) {
        String action = intent.getAction();
        if (Consts.ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
            new GetPurchaseInformation(new String[] {intent.getStringExtra(Consts.NOTIFICATION_ID)}).run();
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(startId, intent.getStringExtra(Consts.INAPP_SIGNED_DATA),
                    intent.getStringExtra(Consts.INAPP_SIGNATURE));
        } else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            // A missing request id becomes -1, which is never in the sent map. A missing or
            // out-of-range code becomes RESULT_ERROR: for example, 2 maps to
            // RESULT_SERVICE_UNAVAILABLE and 9 maps to RESULT_ERROR.
            checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1),
                    Consts.ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
                            Consts.ResponseCode.RESULT_ERROR.ordinal())));
        }
    }

    /** Signed purchase data from the market. */
    protected void purchaseStateChanged(int startId, String signedData, String signature) {
        // Handed on exactly as read from the command intent; either value is null if its extra is
        // missing.
        ResponseHandler.handlePurchaseStateChanged(signedData, signature);
    }

    /** The market's answer to a request that this process sent. */
    protected void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
        BillingRequest request;
        synchronized (BillingService.class) {
            // Removing the entry means each request is answered once; a repeated broadcast for the
            // same id, or an unknown id, finds nothing and is ignored.
            request = sent.remove(requestId);
        }
        if (request != null) {
            MLog.d(TAG, request.getClass().getSimpleName() + ": " + responseCode);
            request.responseCodeReceived(responseCode);
        }
    }
}
