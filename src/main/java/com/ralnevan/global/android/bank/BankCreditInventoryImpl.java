package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ralnevan.global.android.DialogInstance;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.MutableRef;
import com.ralnevan.global.android.util.Pair;
import com.ralnevan.global.android.bank.iab.BillingObserver;
import com.ralnevan.global.android.bank.iab.BillingService;
import com.ralnevan.global.android.bank.iab.BillingServiceHandle;
import com.ralnevan.global.android.bank.iab.Consts;
import com.ralnevan.global.android.bank.iab.IMarketBillingServiceFactory;
import com.ralnevan.global.android.bank.iab.RalnevanBillingService;
import com.ralnevan.global.android.bank.iab.PurchaseDataParser;
import com.ralnevan.global.android.bank.iab.PurchaseVerifier;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.ww.android.bank.credit.CreditTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 * 
 * BankCreditInventoryImpl --
 * 
 * The BankCreditInventoryImpl class implementation for managing
 * credit purchase both via IAB and via credit API.
 * 
 */
public class BankCreditInventoryImpl implements IBankCreditInventory {

    static String logTag = "BankCreditInventoryImpl";
    private static final long serialVersionUID = -2527319134651997967L;
    private BillingServiceHandle billingService = null;
    private IMarketBillingServiceFactory serviceFactory = null;
    private boolean billingSupported;
    private transient Context context = null;
    private int bindCount = 0;
    private PurchaseCallback onIABComplete;
    private Object bindLock = new Object();
    private CreditPurchaseObserver purchaseObserver;
    protected PurchaseVerifier purchaseVerifier;
    private IBankAnalyticsManager analytics;
    private static String orphanedDataPrefsName = "RalnevanWWNativeSdkOrphanedData";

    /**
     * Creates an instance of BankCreditInventoryImpl
     * 
     * @param act - The activity context
     * @param bankCreditResponseCallback - The callback
     * @param verifier - The purchase verifier
     * @param analytics - The manager for BI analytics
     * @param factory - The marketplace billing service implementation factory
     */
    public BankCreditInventoryImpl(Activity act, IResponseHandler bankCreditResponseCallback,
            PurchaseVerifier verifier, IBankAnalyticsManager analytics,
            IMarketBillingServiceFactory factory) {
        Logger.info(logTag,
                "BankCreditInventoryImpl storeVistsID=" + analytics.getStorVisitId()
              + ", factory=" + factory);

        // The purchase observer is registered on the UI thread
        this.purchaseVerifier = verifier;
        this.context = act;
        this.analytics = analytics;
        this.serviceFactory = factory;

        // This constructor returns only after the purchase observer has been registered on the UI
        // thread, so the calling thread blocks until the UI thread has run the queued
        // registration.
        this.initOnUiThread(act, bankCreditResponseCallback, verifier, analytics);

    }

    /**
     * Creates an instance of BankCreditInventoryImpl
     * 
     * @param con - The context
     * @param bankCreditResponseCallback - The callback
     * @param verifier - The purchase verifier
     * @param analytics - The manager for BI analytics
     * @param factory - The marketplace billing service implementation factory
     */
    protected BankCreditInventoryImpl(Context con, IResponseHandler bankCreditResponseCallback,
            PurchaseVerifier verifier, IBankAnalyticsManager analytics,
            IMarketBillingServiceFactory factory) {
        Logger.info(logTag,
                "BankCreditInventoryImpl storeVistsID=" + analytics.getStorVisitId()
              + ", factory=" + factory);

        this.purchaseVerifier = verifier;
        this.context = con;
        this.analytics = analytics;
        this.serviceFactory = factory;

        // The observer is registered on the calling thread, and its Handler binds to that thread's
        // Looper, so this constructor must run on a thread that has one, normally the UI thread.
        this.registerPurchaseObserver(con, bankCreditResponseCallback, verifier, analytics);
    }

    /**
     * createFromUIThread
     * 
     * Factory method which must be called from the UI thread.
     * 
     * @param act - The context
     * @param callback - The callback
     * @param verifier - The purchase verifier
     * @param analytics - The manager for BI analytics
     * @param factory - The marketplace billing service implementation factory
     * 
     * @return BankCreditInventoryImpl
     */
    public static BankCreditInventoryImpl createFromUIThread(Context act,
            IResponseHandler callback, PurchaseVerifier verifier, IBankAnalyticsManager analytics,
            IMarketBillingServiceFactory factory) {
        // Must be called on the UI thread, because the protected constructor registers the
        // observer directly on the calling thread.
        return new BankCreditInventoryImpl(act, callback, verifier, analytics, factory);
    }

    /**
     * initOnUiThread Run initialization on UI thread.
     * 
     * @param activity - Activity context
     * @param callback - Callback to consume credits
     * @param verifier - Verifier for purchases
     * @param analytics - Analytics manager
     */
    private void initOnUiThread(final Activity activity, final IResponseHandler callback,
            final PurchaseVerifier verifier, final IBankAnalyticsManager analytics) {
        // Perform this on UI thread
        final Semaphore initLock = new Semaphore(1, false);
        try {
            // Take the only permit so the next acquire waits for the UI thread
            initLock.acquire();
        } catch (InterruptedException ieException) {
            // this is ignorable
        }
        // The runnable releases the permit only after registerPurchaseObserver returns, so the
        // acquire loop below is what holds the caller until registration is finished.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Create the purchase observer and register it with the
                // activity which charges the user
                // using the Android Market in-app billing API
                registerPurchaseObserver(activity, callback, verifier, analytics);
                initLock.release();
            }
        });
        boolean acqd = false;
        // An interrupt is swallowed and the acquire is retried, so this method never returns
        // before the runnable has released the permit.
        while (acqd == false) {
            try {
                initLock.acquire();
                acqd = true;
            } catch (InterruptedException ieException) {
                // this is ignorable
            }
        }
    }

    /**
     * registerPurchaseObserver Create a purchase observer and register it.
     * This must be called on the UI thread.
     * 
     * @param activity - Activity context
     * @param callback - Callback for IAB API
     * @param verifier - Purchase verifier
     * @param analytics - The manager for BI analytics
     */
    private void registerPurchaseObserver(Context activity, IResponseHandler callback,
            PurchaseVerifier verifier, IBankAnalyticsManager analytics) {
        // This must be registered after we've run it on UI thread
        // since it will talk to a Handler - which must be constructed on the
        // UI thread...
        this.purchaseObserver = new CreditPurchaseObserver(activity, analytics, verifier,
                new Handler());
        // The observer is created before it is handed to the response handler, so the handler
        // never receives an unregistered or null observer.
        callback.register(this.purchaseObserver);
        Logger.info(logTag, "purchaseObserver registered");
    }

    /**
     * bindToBillingService
     * 
     * Creates a billing service for the IAB integration and binds to it.
     */
    @Override
    public void bindToBillingService() {
        // bindCount is a reference count shared by all three bind overloads and
        // unbindFromBillingService; every bind must be paired with exactly one unbind.
        synchronized (this.bindLock) {
            this.bindCount++;
            // Only the first bind creates a service and checks billing support. Nested binds, such
            // as those in onPurchaseStateChanged and the credit callbacks, reuse the existing
            // instance.
            if (this.bindCount == 1) {
                Logger.debug(logTag, "Binding to billing service with factory "
                        + this.serviceFactory);
                this.billingService = new RalnevanBillingService(this.serviceFactory,
                        Ralnevan.__private.getBillingConfig());
                this.billingService.setContext(this.context);
                // Check if billing is supported.
                this.billingService.checkBillingSupported(this.analytics);
            }
        }
    }

    /**
     * bindToBillingService Bind this billing service so the IAB API can be
     * used.
     * 
     * @param bService - The billing service instance to use
     */
    public void bindToBillingService(BillingServiceHandle bService) {
        // If a service is already bound, bService is ignored and only the count goes up.
        synchronized (this.bindLock) {
            this.bindCount++;
            if (this.bindCount == 1) {
                // keep this billingService to be unbound.
                this.billingService = bService;
                this.billingService.setContext(this.context);
                this.billingService.checkBillingSupported(this.analytics);
            }
        }
    }

    /**
     * bindToBillingService Bind this billing service so the IAB API can be
     * used.
     * 
     * @param factory - The Android Market Billing Service Factory
     */
    @Override
    public void bindToBillingService(IMarketBillingServiceFactory factory) {
        synchronized (this.bindLock) {
            this.bindCount++;
            // As with the other overloads, factory is only used when this is the first bind;
            // otherwise the existing service is kept.
            if (this.bindCount == 1) {
                // Create a RalnevanBillingService and bind to it.
                this.billingService = new RalnevanBillingService(factory,
                        Ralnevan.__private.getBillingConfig());
                this.billingService.setContext(this.context);
                // Check if billing is supported.
                this.billingService.checkBillingSupported(this.analytics);
            }
        }
    }

    /**
     * unbindFromBillingService Unbind from the billing service.
     */
    @Override
    public void unbindFromBillingService() {
        synchronized (this.bindLock) {
            this.bindCount--;
            // The last unbind releases the service and clears the field. Until the next bind,
            // invokeIAB reaches its NullPointerException branch and sendAck would have no service.
            if (this.bindCount == 0) {
                this.billingService.unbind();
                this.billingService = null;
            }
        }
    }

    /**
     * getItems
     * 
     * Returns an array of items.
     * 
     * @param onComplete - The callback to call when complete
     */
    @Override
    public void getItems(final ItemListCallback onComplete) {
        BankCreditItem.getItems(this.analytics, new BankCreditItem.ItemsCallback() {
            @Override
            public final void onSuccess(ArrayList<BankCreditItem> creditItems) {
                onComplete.onSuccess(creditItems);
            }

            @Override
            public final void onError(Error e) {
                onComplete.onError(e);
            }
        });
    }

    /**
     * purchaseItem
     * 
     * Purchase the specified item with the platform's in-app purchase system.
     * 
     * @param context - The application context
     * @param item - The item to purchase
     * @param onComplete - The callback to call when complete
     */
    @Override
    public void purchaseItem(Context context, BankCreditItem item, final IBankCreditInventory.PurchaseCallback onComplete) {
        final BankCreditItem bankCreditItem = item;
        String title = context.getString(Ralnevan.__private.getStringId("purchase_coin_confirm"));
        String msg = context.getString(Ralnevan.__private.getStringId("purchase_coin_message"));
        // The localized message carries __quantity__ and __price__ placeholders, which are filled
        // from the item before the dialog is shown.
        msg = msg.replace("__quantity__", item.getValue());
        msg = msg.replace("__price__", item.getPrice());
        final String ok = context.getString(Ralnevan.__private.getStringId("ok"));
        final String cancel = context.getString(Ralnevan.__private.getStringId("cancel"));
        DialogInterface.OnClickListener okAction =
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Logger.info(logTag, "onClick");
                        Logger.info(logTag, "onPurchaseItem storVisitId="
                                + BankCreditInventoryImpl.this.analytics.getStorVisitId());
                        // The payload pairs the store visit ID with the item;
                        // onRequestPurchaseResponse decodes it back from request.developerPayload.
                        JSONObject payload = BankCreditInventoryImpl.makePayload(
                                BankCreditInventoryImpl.this.analytics.getStorVisitId(),
                                bankCreditItem);
                        invokeIAB(bankCreditItem.getSku(), payload.toString(),
                                new PurchaseCallback() {
                                    @Override
                                    public final void onSuccess() {
                                        Logger.debug(logTag, "invokeIAB called onSuccess");
                                        onComplete.onSuccess();
                                    }

                                    @Override
                                    public final void onError() {
                                        Logger.error(logTag, "invokeIAB called onError");
                                        onComplete.onError(new Error(
                                                ErrorMap.BANK_ERROR_PURCHASE_FAIL));
                                    }

                                    @Override
                                    public final void onCreditFail() {
                                        Logger.error(logTag, "invokeIAB called onCreditFail");
                                        onComplete.onError(new Error(
                                                ErrorMap.BANK_ERROR_CREDIT_FAIL));
                                    }

                                    @Override
                                    public final void onCancel() {
                                        Logger.debug(logTag, "invokeIAB called onCancel");
                                        onComplete.onCancel();
                                    }
                                });
                    }
                };
        // Cancelling the confirmation dialog reports onCancel without ever calling IAB.
        DialogInterface.OnClickListener cancelAction = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                onComplete.onCancel();
            }
        };
        DialogInstance.getProvider().showAlertDialogInContext(context, title, msg, ok, cancel, okAction, cancelAction);
    }

    /**
     * makePayload Creates the developer payload object for IAB
     * 
     * @param storeVisitId - The store visit ID
     * @param item BankCreditItem - The pricing item
     */
    private static JSONObject makePayload(String storeVisitId, BankCreditItem item) {
        Logger.debug(logTag, "makePayload: storeVisitId=" + storeVisitId);
        JSONObject payload = new JSONObject();
        // If put fails, the exception is only printed, and the payload is still returned with
        // whatever keys were already set.
        try {
            payload.put("s", storeVisitId);
            payload.put("i", item.toJSON(true, 190));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(logTag, "makePayload: " + payload);
        return payload;
    }

    /**
     * Parses a developer payload string into a purchase item
     * 
     * @param payload - JSON Object as serialized string
     * 
     * @return Pair<String, BankCreditItem> - a pair with the stor visit ID and
     *         the payload item
     */
    public static Pair<String, BankCreditItem> decodePayload(String payload) {
        // Null or unparsable payloads do not throw; both cases return Pair.of("").
        if (payload == null) {
            return Pair.of("");
        }
        try {
            return decodePayload(new JSONObject(payload));
        } catch (JSONException e) {
            return Pair.of("");
        }
    }

    /**
     * Parses the JSON developer payload string into a purchase item
     * 
     * @param payload - JSON Object
     * 
     * @return Pair<String, BankCreditItem> - a pair with the stor visit ID and
     *         the payload item
     */
    public static Pair<String, BankCreditItem> decodePayload(JSONObject payload) {
        Logger.debug(logTag, "decodePayload: " + payload);
        BankCreditItem item = null;
        String storeVisitId = null;
        try {
            // The item is read before "s". A payload without "i" yields a pair of two nulls; a
            // payload with "i" but no "s" yields the item with a null store visit ID.
            JSONObject itemObj = payload.getJSONObject("i");
            item = new BankCreditItem(itemObj, true);
            storeVisitId = payload.getString("s");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<String, BankCreditItem>(storeVisitId, item);
    }

    /**
     * Is In App Billing Supported
     * 
     * @return boolean - Supported or not
     */
    public boolean isBillingSupported() {
        // Stays false until the observer's onBillingSupported reports support, which happens only
        // after a bind has called checkBillingSupported.
        return billingSupported;
    }

    /**
     * invokeIAB invoke In App Billing directly with a product ID.
     * 
     * @param productId - The product ID the user is buying
     * @param developerPayload - Developer payload for the purchase
     * @param onComplete - Callback when the purchase completes
     */
    public void invokeIAB(String productId, String developerPayload,
            PurchaseCallback onComplete) {
        // Only one purchase callback is held. A second invokeIAB replaces the first, so responses
        // for the earlier request go to the later callback.
        this.onIABComplete = onComplete;
        Logger.info(logTag, "request purchase = " + productId + " developerPayload="
                + developerPayload + " onComplete=" + onComplete);
        try {
            this.billingService.requestPurchase(productId, developerPayload);
        } catch (NullPointerException e) {
            analytics.reportIapIntentShowFail("MARKET_TERMS");
            e.printStackTrace();
            onComplete.onError();
        } catch (Exception e) {
            analytics.reportIapIntentShowFail("EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            onComplete.onError();
        }
    }

    /**
     * getOnComplete Returns the onComplete object - never returns null - always
     * returns a valid object.
     * 
     * @return PurchaseCallback
     */
    public PurchaseCallback getOnComplete() {
        // A no-op callback is returned when no purchase was started through invokeIAB on this
        // instance, so callers can always invoke it without a null check.
        if (this.onIABComplete == null) {
            Logger.info(logTag, "Making empty onComplete");
            return new PurchaseCallback() {
                @Override
                public final void onSuccess() {
                    // nothing
                }

                @Override
                public final void onCancel() {
                    // nothing
                }

                @Override
                public final void onError() {
                    // nothing
                }

                @Override
                public final void onCreditFail() {
                    // nothing
                }
            };
        }

        return this.onIABComplete;
    }

    /**
     * tryToProcess - Processes the pending purchase. Uses the purchase data
     * JSON for the credit API call. Retry is true if onComplete is null.
     * 
     * @param signedData - The IAB signed data
     * @param signature - Signature of the data
     * @param onComplete - The callback, if there is one
     */
    protected void tryToProcess(String signedData, String signature,
            final PurchaseCallback onComplete) {
        try {
            // A null callback marks a retry from checkOrphanedReceipt. This flag selects which
            // analytics events are sent throughout the method.
            final boolean isRetry = (onComplete == null) ? true : false;
            JSONObject jsonData = new JSONObject();
            jsonData.put("data", signedData);
            jsonData.put("signature", signature);
            String purchaseData = jsonData.toString();
            if (isRetry) {
                Logger.info(logTag, "tryToProcess - retry failed credit = " + purchaseData);
            } else {
                Logger.info(logTag, "tryToProcess - first attempt at " + purchaseData);
            }

            final MutableRef<String> productIdRef = new MutableRef<String>();
            // The TreeSet removes duplicate store visit IDs, so the missing-product report below
            // is sent once per distinct ID.
            final Set<String> storVisitIds = new TreeSet<String>();
            // Parse and obtain product ID
            PurchaseDataParser.parse(signedData, new PurchaseDataParser.ReceiptCallback() {
                @Override
                public void onEntry(PurchaseDataParser.PurchaseEntry entry, String storVisitId) {
                    storVisitIds.add(storVisitId);
                    // Only entries carrying a developer payload set the product ID; if several do,
                    // the last one parsed wins.
                    if (entry.developerPayload != null) {
                        // Take the product ID of an entry that carries a
                        // developer payload
                        productIdRef.value = entry.productId;
                    }
                }
            });
            String productId = productIdRef.value;
            // Without a product ID no credit is attempted and onComplete is never called. The
            // stored receipt is cleared, so it is not retried either.
            if (productId == null) {
                Logger.info(logTag, "productId is missing in the signed data");
                // Guarantees at least one report, under an empty store visit ID, when parsing
                // yielded no entries.
                if (storVisitIds.size() == 0) {
                    storVisitIds.add("");
                }

                for (String storVisitId : storVisitIds) {
                    IBankAnalyticsManager analyticsMgr = DefaultBankAnalyticsFactory.getInstance()
                            .createAnalyticsManager(storVisitId, isRetry);
                    if (isRetry) {
                        analyticsMgr.reportMobaNilReceipt3("productId is missing in the signed data");
                    } else {
                        analyticsMgr.reportMobaNilReceipt2("productId is missing in the signed data");
                    }
                }

                // Kill this data
                clearOrphanedData(signedData);
                return;
            }

            final boolean retryFlag = isRetry;
            // This is a second parse pass, used only to report the forwarded transaction once per
            // entry.
            PurchaseDataParser.parse(signedData, new PurchaseDataParser.ReceiptCallback() {
                @Override
                public void onEntry(PurchaseDataParser.PurchaseEntry entry, String storVisitId) {
                    IBankAnalyticsManager analyticsMgr = DefaultBankAnalyticsFactory.getInstance()
                            .createAnalyticsManager(storVisitId, retryFlag);
                    if (retryFlag) {
                        analyticsMgr.reportMobaForwardedTxn2();
                    } else {
                        analyticsMgr.reportMobaForwardedTxn();
                    }
                }
            });

            Logger.debug(logTag, "PURCHASE STATE CHANGED!!!! PRODUCT ID: '" + productId
                    + "' - RECEIPT: '" + purchaseData + "'");
            Logger.debug(logTag, "BillingService: " + billingService);

            // The receipt stays in the orphaned store until one of these outcomes clears it:
            // success and invalid_payment clear it, while other errors leave it for
            // checkOrphanedReceipt.
            CreditTransaction.createTransaction("", productId, purchaseData, this.analytics,
                    new CreditTransaction.TransactionCallback() {
                        @Override
                        public void onSuccess(String txnId) {
                            Logger.info(logTag, "tryToProcess - data stored - acking");

                            // The callback can arrive after every bind has been released. The
                            // bind/unbind pair guarantees billingService is non-null while sendAck
                            // runs.
                            bindToBillingService();
                            sendAck(signedData, isRetry, true);
                            unbindFromBillingService();

                            Logger.info(logTag, "credit createTransaction successfully processed, txnId: " + txnId);
                            // On retries onComplete is null, so only analytics and the balance
                            // refresh report the result.
                            if (onComplete != null) {
                                onComplete.onSuccess();
                            }
                            Balance.refresh(BankCreditInventoryImpl.this.analytics);
                            // Clearing happens after the ack. If the process ends before this
                            // line, the receipt is still stored and is retried by
                            // checkOrphanedReceipt.
                            clearOrphanedData(signedData);
                            PurchaseDataParser.parse(signedData,
                                    new PurchaseDataParser.ReceiptCallback() {
                                        @Override
                                        public void onEntry(
                                                PurchaseDataParser.PurchaseEntry entry,
                                                String storVisitId) {
                                            IBankAnalyticsManager analyticsMgr = DefaultBankAnalyticsFactory
                                                    .getInstance().createAnalyticsManager(
                                                            storVisitId, isRetry);
                                            if (retryFlag) {
                                                analyticsMgr.reportMobaIap2Ok();
                                            } else {
                                                analyticsMgr.reportMobaForwardedTxnOk();
                                            }
                                        }
                                    }
                            );
                        }

                        @Override
                        public void onError(Error e) {
                            // Only bank.errors.invalid_payment, compared case-insensitively, is
                            // treated as final. Every other error is treated as possibly
                            // recoverable and keeps the receipt.
                            Logger.error(logTag, "credit createTransaction resulted in error : " + e.toString() +
                                    " - data: " + signedData);

                            // Act depending on error returned
                            if (e.getMessage().equalsIgnoreCase("bank.errors.invalid_payment")) {
                                // Did not validate - kill receipt
                                handleInvalidPayment(signedData, e.getMessage());
                            } else {
                                Logger.error(logTag, "credit createTransaction resulted in error : " + e.getMessage());

                                // May be recoverable
                                reportFailure(signedData, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(JSONObject error) {
                            // If the error JSON has no error_msg, the exception is only logged.
                            // The receipt stays stored and no callback is invoked.
                            try {
                                String errorMsg = error.getString("error_msg");
                                Logger.error(logTag, "credit createTransaction failed with error: " + errorMsg);

                                if (errorMsg.equalsIgnoreCase("bank.errors.invalid_payment")) {
                                    // Did not validate - kill receipt
                                    Logger.error(logTag, "credit createTransaction failed with invalid_payment " +
                                            "error : " + errorMsg);
                                    handleInvalidPayment(signedData, errorMsg);
                                } else {
                                    Logger.error(logTag, "credit createTransaction failed with error: " + errorMsg);

                                    // May be recoverable
                                    reportFailure(signedData, errorMsg);
                                }
                            } catch (JSONException e) {
                                Logger.error(logTag, "JSONError: " + e);
                            }
                        }

                        // This does not clear the stored receipt, so the same signed data is
                        // attempted again by the next checkOrphanedReceipt.
                        private void reportFailure(String signedData, final String err) {
                            final boolean torpedo = retryFlag;
                            PurchaseDataParser.parse(signedData,
                                    new PurchaseDataParser.ReceiptCallback() {
                                        @Override
                                        public void onEntry(
                                                PurchaseDataParser.PurchaseEntry entry,
                                                String storVisitId) {
                                            IBankAnalyticsManager analyticsMgr = DefaultBankAnalyticsFactory
                                                    .getInstance().createAnalyticsManager(
                                                            storVisitId, torpedo);
                                            if (retryFlag) {
                                                analyticsMgr.reportMobaIap2Failed(err);
                                            } else {
                                                analyticsMgr.reportMobaCreditFailed(err);
                                            }
                                        }
                                    }
                            );
                            if (onComplete != null) {
                                onComplete.onCreditFail();
                            }
                        }

                        private void handleInvalidPayment(final String signedData, final String errorMsg) {
                            Logger.error(logTag, "credit createTransaction resulted in invalid_payment error : " +
                                    errorMsg + " - data: " + signedData);
                            Logger.error(logTag, "BillingService: " + billingService + ", acking "
                                    + signedData + ", analytics: " + analytics);

                            // The ack is sent with succeeded=false, and the receipt is then
                            // cleared, so an invalid payment is never retried.
                            bindToBillingService();
                            sendAck(signedData, isRetry, false);
                            unbindFromBillingService();

                            // Null or empty signed data skips the per-entry report but still
                            // reaches the clear below.
                            if (signedData != null && signedData.length() != 0) {
                                PurchaseDataParser.parse(signedData,
                                        new PurchaseDataParser.ReceiptCallback() {
                                            @Override
                                            public void onEntry(
                                                    PurchaseDataParser.PurchaseEntry entry,
                                                    String storVisitId) {
                                                IBankAnalyticsManager analyticsMgr = DefaultBankAnalyticsFactory.getInstance()
                                                        .createAnalyticsManager(storVisitId, retryFlag);
                                                analyticsMgr.reportMobaIabAckInvalid(entry.signature, new Date(entry.purchaseTime));
                                            }
                                        }
                                );
                            }
                            clearOrphanedData(signedData);
                        }

                        /**
                         * sendAck - acks the signed data to the billing
                         * service.
                         * 
                         * @param signedData - The signed data from IAB
                         * @param torpedo - Whether this is a retry
                         * @param succeeded - Whether the credit was processed
                         */
                        private void sendAck(String signedData, boolean torpedo, boolean succeeded) {
                            // This reads the outer billingService field at call time, which is why
                            // callers wrap it in bind/unbind.
                            billingService.sendOrderProcessedAck(signedData,
                                    succeeded, BankCreditInventoryImpl.this.analytics,
                                    torpedo);
                        }
                    }
            );
        } catch (JSONException e) {
            Logger.info(logTag, "process credit exception", e);
        }
    }

    /**
     * checkOrphanedReceipt Checks whether there are stored receipts that
     * could not be completed and retries them.
     */
    public void checkOrphanedReceipt() {
        Logger.info(logTag, "retry credit check");
        List<StoredReceipt> dataList = loadOrphanedDataList();
        Logger.info(logTag, "retry credit check - num items:" + dataList.size());

        for (StoredReceipt data : dataList) {
            // When parse returns false, a single retry event is reported through this instance's
            // analytics instead of per entry.
            if (!PurchaseDataParser.parse(data.signedData,
                    new PurchaseDataParser.ReceiptCallback() {
                        @Override
                        public void onEntry(PurchaseDataParser.PurchaseEntry entry,
                                String storVisitId) {
                            IBankAnalyticsManager analyticsMgr = DefaultBankAnalyticsFactory
                                    .getInstance().createAnalyticsManager(storVisitId, true);
                            analyticsMgr.reportMobaRetryTxn2();
                        }
                    }
            )) {
                analytics.reportMobaRetryTxn2();
            }
            // A null callback sends each stored receipt down the retry path. Results arrive
            // asynchronously, so this loop does not wait for them.
            tryToProcess(data.signedData, data.signature, null);
        }
    }

    /**
     * StoredReceipt Compound data type for the stored receipt.
     */
    public static final class StoredReceipt {
        public String signedData = null;
        public String signature = null;
    }

    /**
     * loadOrphanedDataList Loads the list of items that cannot be completed
     * 
     * @return List<StoredReceipt>
     */
    private List<StoredReceipt> loadOrphanedDataList() {
        Logger.info(logTag, "loadOrphanedDataList");
        SharedPreferences preferences = this.context.getSharedPreferences(
                orphanedDataPrefsName, Context.MODE_PRIVATE);
        List<StoredReceipt> dataList = new ArrayList<StoredReceipt>();
        // Keys are the signed data and values are the signature, as written by storeOrphanedData.
        for (String key : preferences.getAll().keySet()) {
            Logger.info(logTag, "loadOrphanedDataList - got one");
            StoredReceipt data = new StoredReceipt();
            data.signedData = key;
            data.signature = preferences.getString(data.signedData, null);
            // Entries without a string signature are skipped and never retried from here.
            if (data.signedData != null && data.signature != null) {
                Logger.info(logTag, "loadOrphanedDataList - adding one");
                dataList.add(data);
            } else if (data.signedData == null && data.signature == null) {
                Logger.info(logTag, "Stored orphanedData is blank");
                // Do nothing
            } else {
                // But this should never happen
                Logger.error(logTag, "Stored orphanedData is broken:" + data);
            }
        }
        return dataList;
    }

    /**
     * clearOrphanedData Removes the orphaned data for the game.
     * 
     * @param data - The data to clear
     */
    private void clearOrphanedData(String data) {
        Logger.info(logTag, "clearing data = " + data);
        SharedPreferences preferences = this.context.getSharedPreferences(
                orphanedDataPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor itemsEditor = preferences.edit();
        // Removing a key that is not present is harmless; the commit still runs.
        itemsEditor.remove(data);
        // commit the edits!
        if (!itemsEditor.commit()) {
            Logger.error(logTag, "Clearing orphanedData failed:" + data);
        }
    }

    /**
     * storeOrphanedData Store orphaned receipt data to retrieve later.
     * 
     * @param signedData - The IAB signed data
     * @param signature - Signature of the data
     */
    public void storeOrphanedData(String signedData, String signature) {
        SharedPreferences preferences = this.context.getSharedPreferences(
                orphanedDataPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor itemsEditor = preferences.edit();
        this.analytics.reportMobaReceivedTxn();
        // Keyed by the signed data, so storing the same receipt twice leaves a single entry with
        // the latest signature.
        itemsEditor.putString(signedData, signature);
        Logger.info(logTag, "Writing IAB signedData to device");
        // commit writes synchronously. A failed write is only logged, and the receipt then
        // survives only if this process completes the credit.
        if (!itemsEditor.commit()) {
            Logger.error(logTag, "Writing orphanedData failed:" + signedData + ":" + signature);
        }
    }

    /**
     * onStop
     * 
     * Call this in the activity onStop
     */
    public void onStop() {
        // nothing
    }

    /**
     * onDestroy
     * 
     * Call this in the activity onDestroy
     */
    public void onDestroy() {
        Logger.info(logTag, "destory");
        this.billingService.unbind();
    }

    /**
     * CreditPurchaseObserver IAB Purchase observer implementation
     */
    private final class CreditPurchaseObserver extends BillingObserver {

        public CreditPurchaseObserver(Context activity, IBankAnalyticsManager analytics,
                PurchaseVerifier verifier, Handler handler) {
            super(activity, analytics, verifier, handler);
        }

        /**
         * onBillingSupported
         * 
         * Called when IAB has set support status
         * 
         * @param supported - Set by IAB, True if supported
         */
        @Override
        public final void onBillingSupported(boolean supported) {
            Logger.info(logTag, "onBillingSupported" + supported);
            // Written from the observer and read by isBillingSupported, with no other
            // synchronization.
            BankCreditInventoryImpl.this.billingSupported = supported;
        }

        /**
         * onRequestPurchaseResponse
         * 
         * The callback for a Request Purchase from IAB.
         * 
         * @param request - The IAB request
         * @param responseCode - Result code from IAB
         */
        @Override
        public final void onRequestPurchaseResponse(
                BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {

            Logger.info(logTag, "onRequestPurchaseResponse: " + responseCode.toString());
            BankCreditItem item = null;
            switch (responseCode) {
                // RESULT_OK only records analytics. onSuccess is reported later, after the credit
                // transaction in tryToProcess succeeds.
                case RESULT_OK:
                    // Load it up
                    Pair<String, BankCreditItem> payload = BankCreditInventoryImpl.decodePayload(request.developerPayload);
                    item = payload.second;
                    BankCreditInventoryImpl.this.analytics.reportIapIntentOk(item);
                    break;
                case RESULT_USER_CANCELED:
                    Pair<String, BankCreditItem> payload2 = BankCreditInventoryImpl.decodePayload(request.developerPayload);
                    item = payload2.second;
                    BankCreditInventoryImpl.this.analytics.reportIapIntentCncl(item);
                    // getOnComplete never returns null, so this is safe even when no invokeIAB
                    // preceded the response.
                    BankCreditInventoryImpl.this.getOnComplete().onCancel();
                    break;
                default:
                    BankCreditInventoryImpl.this.analytics.reportIapIntentShowFail(
                            "Response code: " + responseCode.toString());
                    BankCreditInventoryImpl.this.getOnComplete().onError();
                    break;
            }
        }

        /**
         * onRestoreTransactionsResponse
         * 
         * Callback for a restore transactions request
         * 
         * @param request - The restore request
         * @param responseCode - The result from the IAB service
         */
        @Override
        public final void onRestoreTransactionsResponse(
                BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            Logger.info(logTag, "onRestoreTransactionsResponse request" + request.toString());
            Logger.info(logTag, "onRestoreTransactionsResponse response" + responseCode.toString());
        }

        /**
         * onPurchaseStateChanged
         * 
         * Stores the receipt and processes it; the stored receipt is only
         * cleared once the credit service has handled it.
         * 
         * @param signedData - The IAB signed data
         * @param signature - Signature of the data 
         */
        @Override
        public final void onPurchaseStateChanged(String signedData, String signature) {
            Logger.info(logTag, "onPurchaseStateChanged " + signedData + ":" + signature);

            // Holds a bind for the duration of processing; sendAck in the asynchronous callbacks
            // takes its own bind.
            bindToBillingService();
            
            Logger.info(logTag, "handlePurchaseStateChange ");
            // The receipt is persisted before processing, so a credit that fails, or never
            // completes, can be retried by checkOrphanedReceipt.
            storeOrphanedData(signedData, signature);
            Logger.info(logTag, "handlePurchaseStateChange - acked - processing");
            // getOnComplete is never null, so this call always takes the first-attempt path, never
            // the retry path.
            tryToProcess(signedData, signature, getOnComplete());
            Logger.info(logTag, "handlePurchaseStateChange - processed");
            
            unbindFromBillingService();
        }
    }

    /**
     * PurchaseCallback Implement this to return the purchase updates to the
     * caller.
     */
    public interface PurchaseCallback {
        /**
         * Successful IAB purchase
         */
        void onSuccess();

        /**
         * Some kind of error happened in the transaction
         */
        void onError();

        /**
         * Credit failed but this may be recoverable
         */
        void onCreditFail();

        /**
         * Canceled in the IAB window
         */
        void onCancel();
    }
}
