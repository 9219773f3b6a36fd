/*
 * Static entry point for debit transactions, offering two styles of operation. createTransaction
 * and continueTransaction take the global TransactionLock and register a one-shot local broadcast
 * receiver for the result. They then either run a lifecycle listener inside the caller's activity,
 * when it has an ActivityLifeCycleEmitter, or start DebitTransactionActivity with the needed
 * extras. open, close, cancel and get forward to a DebitTransaction handler, cached per
 * transaction id in a shared concurrent map and built by the replaceable factory. Most operations
 * also have overloads that adapt status-style callbacks, which take a status plus a nullable error
 * and transaction, onto the success/error/cancel listener interfaces.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public final class Debit {

    @PublicAPI
    public interface IOpenTransactionCallback {
        void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface ICloseTransactionCallback {
        void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface ICancelTransactionCallback {
        void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface IGetPendingTransactionsCallback {
        void onComplete(SimpleAPIStatus status, Error error, List<String> transactionIds);
    }

    @PublicAPI
    public interface OnGetTransactionIdsComplete {
        void onSuccess(ArrayList<String> ids);

        void onError(Error error);
    }

    @PublicAPI
    public interface IGetTransactionCallback {
        void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    @PublicAPI
    public interface OnProcessTransactionComplete {
        void onSuccess(Transaction transaction);

        void onError(Error error);
    }

    @PublicAPI
    public interface IContinueTransactionCallback {
        void onComplete(CancelableAPIStatus status, Error error,
                Transaction transaction);
    }

    @PublicAPI
    public interface OnProcessTransactionWithDialogComplete {
        void onSuccess(Transaction transaction);

        void onCancel();

        void onError(Error error);
    }

    @PublicAPI
    public interface ICreateTransactionCallback {
        void onComplete(CancelableAPIStatus status, Error error,
                Transaction transaction);
    }

    /**
     * Same shape as ICreateTransactionCallback; createTransactionForItem adapts it onto the
     * ICreateTransactionCallback overload of createTransaction.
     */
    public interface ItemTransactionCallback {
        void onTransactionComplete(CancelableAPIStatus status, Error error, Transaction transaction);
    }

    public interface TransactionIdCallback {
        void onSuccess2(final String transactionId);

        void onError2(final Error error);
    }

    public interface TransactionResultCallback {
        void onSuccess3(final Transaction transaction);

        void onError3(final Error error);
    }

    /**
     * Holds one handler per transaction id, so every operation on the same id goes through the
     * same DebitTransaction instance; nothing in this class removes entries.
     */
    static ConcurrentHashMap<String, DebitTransaction> handlersById = new ConcurrentHashMap<String, DebitTransaction>();

    /**
     * Uses a check followed by putIfAbsent, so concurrent first calls agree on one handler. If
     * threads A and B both miss, both call factory.create(), but only the instance putIfAbsent
     * stores is returned to either thread, and the other new instance is discarded.
     */
    static DebitTransaction getOrCreateHandler(final String transactionId) {
        DebitTransaction handler = handlersById.get(transactionId);
        if (handler == null) {
            DebitTransaction created = factory.create();
            // putIfAbsent returns the existing value or null; null means our own instance was
            // stored.
            handler = handlersById.putIfAbsent(transactionId, created);
            if (handler == null) {
                handler = created;
            }
        }
        return handler;
    }

    /**
     * Create the transaction.
     * 
     * @param activity
     *            the activity
     * @param item
     *            item
     * @param callback
     *            the callback
     */
    public static void createTransaction(final Activity activity, final BillingItem item, final String orderId, final OnProcessTransactionWithDialogComplete callback) {
        // When the lock is already held, the failure is reported with the lock's current tag and
        // the callback gets BANK_ERROR_OPEN_TRANSACTION synchronously. No receiver is registered
        // in that case, so this error is the only result.
        if (!TransactionLock.lock()) {
            Logger.error("Debit", "TransactionLock failed because a transaction is already open or the lock hasn't been released.");
            DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager()
                    .reportCreateTransactionLocked(TransactionLock.getTag(), item, orderId);
            callback.onError(new Error(ErrorMap.BANK_ERROR_OPEN_TRANSACTION));
        } else {
            // The receiver is registered before the flow starts, so a result broadcast sent during
            // the flow finds a listener.
            receiverRegistrar.register(activity, callback);
            // Whether the activity has an emitter decides between running the purchase in place
            // and launching the separate host activity.
            ActivityLifeCycleEmitter emitter = ActivityLifeCycleEmitter.getEmitterForHostActivity(activity);
            if (emitter != null) {
                final PurchaseLifecycleListener listener = new PurchaseLifecycleListener(activity, item, orderId);
                emitter.addListener(listener);
                // The listener joins the emitter before the purchase starts, so it already gets
                // the host activity's lifecycle events.
                listener.startPurchase();
            } else {
                Intent intent = new Intent(activity, DebitTransactionActivity.class);
                // The extra keys "item" and "comment" must match what DebitTransactionActivity
                // reads; the orderId travels as "comment". The absence of "transactionId" is what
                // makes that activity choose its create mode.
                intent.putExtra("item", item);
                intent.putExtra("comment", orderId);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Wraps the ItemData and quantity in a new BillingItem, then runs the normal create flow with
     * it.
     */
    public static void createTransactionForItem(final Activity activity, final ItemData item, final int quantity,
            final String orderId, final ItemTransactionCallback callback) {
        BillingItem billingItem = new BillingItem();
        billingItem.setItem(item);
        billingItem.setQuantity(quantity);
        // Passing an ICreateTransactionCallback selects the adapter overload below rather than the
        // listener-based one.
        createTransaction(activity, billingItem, orderId, new ICreateTransactionCallback() {
            @Override
            public void onComplete(CancelableAPIStatus status, 
                    Error error, Transaction transaction) {
                callback.onTransactionComplete(status, error, transaction);
            }
        });
    }

    /**
     * Maps each listener outcome onto one status call: a cancel gives (cancel, null, null), a
     * success gives (success, null, transaction) and an error gives (error, error, null).
     */
    public static void createTransaction(final Activity activity, final BillingItem item, final String orderId,
            final ICreateTransactionCallback callback) {
        createTransaction(activity, item, orderId, new OnProcessTransactionWithDialogComplete() {
            @Override
            public void onCancel() {
                callback.onComplete(CancelableAPIStatus.cancel, null, null);
            }

            @Override
            public void onSuccess(Transaction transaction) {
                callback.onComplete(CancelableAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(CancelableAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Continue the transaction.
     * 
     * @param activity
     *            the activity
     * @param transactionId
     *            the transaction to continue
     * @param callback
     *            the callback
     */
    public static void continueTransaction(final Activity activity,
            final String transactionId,
            final OnProcessTransactionWithDialogComplete callback) {
        // The lock rule matches createTransaction, but the locked report carries only the
        // transaction id, with no lock tag.
        if (!TransactionLock.lock()) {
            Logger.error("Debit", "TransactionLock failed because a transaction is already open or the lock hasn't been released.");
            DefaultBankAnalyticsFactory.getInstance().createAnalyticsManager()
                    .reportContinueTransactionLocked(transactionId);
            callback.onError(new Error(ErrorMap.BANK_ERROR_OPEN_TRANSACTION));
        } else {
            receiverRegistrar.register(activity, callback);
            ActivityLifeCycleEmitter emitter = ActivityLifeCycleEmitter.getEmitterForHostActivity(activity);
            if (emitter != null) {
                final DebitLifecycleListener listener = new DebitLifecycleListener(activity, transactionId);
                emitter.addListener(listener);
                listener.startDebit();
            } else {
                Intent intent = new Intent(activity, DebitTransactionActivity.class);
                // Only the transaction id is passed; because it is non-null, the activity chooses
                // its continue mode.
                intent.putExtra("transactionId", transactionId);
                activity.startActivity(intent);
            }
        }
    }

    public static void continueTransaction(final Activity activity,
            final String transactionId,
            final IContinueTransactionCallback callback) {
        continueTransaction(activity, transactionId, new OnProcessTransactionWithDialogComplete() {
            @Override
            public void onCancel() {
                callback.onComplete(CancelableAPIStatus.cancel, null, null);
            }

            @Override
            public void onSuccess(Transaction transaction) {
                callback.onComplete(CancelableAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(CancelableAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Convenience overload that uses transaction.getId(), so transaction must not be null.
     */
    public static void continueTransaction(final Activity activity,
            final Transaction transaction,
            final IContinueTransactionCallback callback) {
        continueTransaction(activity, transaction.getId(), callback);
    }

    /**
     * Cancel the transaction.
     * 
     * @param transactionId
     *            id of the transaction to cancel
     * @param callback
     *            the callback
     */
    public static void cancelTransaction(final String transactionId, final OnProcessTransactionComplete callback) {
        // The first operation on an unseen id creates and caches its handler, so later calls share
        // it.
        getOrCreateHandler(transactionId).cancelTransaction(transactionId, callback);
    }

    public static void cancelTransaction(final String transactionId, final ICancelTransactionCallback callback) {
        cancelTransaction(transactionId, new OnProcessTransactionComplete() {

            @Override
            public void onSuccess(Transaction transaction) {
                callback.onComplete(SimpleAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }

        });
    }

    public static void cancelTransaction(final Transaction transaction, final ICancelTransactionCallback callback) {
        cancelTransaction(transaction.getId(), callback);
    }

    /**
     * Get transaction.
     * 
     * @param transactionId
     *            id of the transaction to get information for
     * @param callback
     *            callback
     */
    public static void getTransaction(final String transactionId, final OnProcessTransactionComplete callback) {
        getOrCreateHandler(transactionId).getTransaction(transactionId, callback);
    }

    public static void getTransaction(final String transactionId, final IGetTransactionCallback callback) {
        getTransaction(transactionId, new OnProcessTransactionComplete() {

            @Override
            public void onSuccess(Transaction transaction) {
                callback.onComplete(SimpleAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }

        });
    }

    /**
     * Get pending transactions
     */
    public static void getPendingTransactions(final OnGetTransactionIdsComplete callback) {
        // Pending transactions are fetched through a static DebitTransaction method, not through a
        // cached per-id handler.
        DebitTransaction.getPendingTransactions(callback);
    }

    public static void getPendingTransactions(final IGetPendingTransactionsCallback callback) {
        DebitTransaction.getPendingTransactions(new OnGetTransactionIdsComplete() {
            @Override
            public void onSuccess(ArrayList<String> transactionIDs) {
                callback.onComplete(SimpleAPIStatus.success, null, transactionIDs);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Prepare and open transaction.
     * 
     * @param transactionId
     *            transactionId for the purchase
     * @param callback
     *            callback
     */
    public static void openTransaction(final String transactionId, final OnProcessTransactionComplete callback) {
        getOrCreateHandler(transactionId).openTransaction(transactionId, callback);
    }

    public static void openTransaction(final String transactionId, final IOpenTransactionCallback callback) {
        openTransaction(transactionId, new OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction transaction) {
                callback.onComplete(SimpleAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    public static void openTransaction(final Transaction transaction, final IOpenTransactionCallback callback) {
        openTransaction(transaction.getId(), callback);
    }

    /**
     * Close transaction.
     * 
     * @param transactionId
     *            transactionId for the completed purchase
     * @param callback
     *            callback
     */
    public static void closeTransaction(final String transactionId, final OnProcessTransactionComplete callback) {
        getOrCreateHandler(transactionId).closeTransaction(transactionId, callback);
    }

    public static void closeTransaction(final Transaction transaction, final ICloseTransactionCallback callback) {
        closeTransaction(transaction.getId(), callback);
    }

    public static void closeTransaction(final String transactionId, final ICloseTransactionCallback callback) {
        closeTransaction(transactionId, new OnProcessTransactionComplete() {

            @Override
            public void onSuccess(Transaction transaction) {
                callback.onComplete(SimpleAPIStatus.success, null, transaction);
            }

            @Override
            public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }

        });
    }

    /**
     * Static and not final, so code in this package can replace the registrar used by the create
     * and continue flows.
     */
    static ReceiverRegistrar receiverRegistrar = new ReceiverRegistrar();

    static final class ReceiverRegistrar {

        /**
         * Each call registers a new receiver for the "transactionActivityComplete" action. The
         * receiver unregisters itself on the first matching broadcast, so each registration
         * delivers at most one result.
         */
        public final void register(final Activity activity, final OnProcessTransactionWithDialogComplete callback) {
            BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast must carry "result". If it is missing, the default -1 cannot
                    // index Result.values(), and the lookup throws.
                    int resultOrdinal = intent.getIntExtra("result", -1);
                    // Unregistering happens before dispatch, so the receiver stays one-shot even
                    // if decoding or the callback throws.
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                    // Decodes by ordinal: ERROR is 0, CANCEL is 1 and OK is 2. Reordering the
                    // Result enum changes how results already sent are read.
                    DebitTransactionActivity.Result transactionResult = DebitTransactionActivity.Result.values()[resultOrdinal];
                    switch (transactionResult) {
                        case CANCEL:
                            Logger.debug("Debit", "registerReceiver - received cancel");
                            callback.onCancel();
                            break;
                        case ERROR:
                            Logger.debug("Debit", "registerReceiver - received error");
                            // Whatever the "error" extra holds, including null, is passed to
                            // onError as-is.
                            final Error e = (Error) intent.getParcelableExtra("error");
                            callback.onError(e);
                            break;
                        case OK:
                            Logger.debug("Debit", "registerReceiver - received ok");
                            final String transactionJsonStr = intent.getStringExtra("transaction");
                            // An OK result without a "transaction" extra throws inside the
                            // receiver, and the callback is never invoked.
                            if (transactionJsonStr == null) {
                                throw new RuntimeException(new Error(ErrorMap.BANK_ERROR_PROCESS_FAILURE));
                            } else {
                                try {
                                    // The transaction arrives as a JSON string and is rebuilt by
                                    // Transaction.createFromJson; a parse failure is rethrown
                                    // unchecked rather than sent to onError.
                                    callback.onSuccess(Transaction.createFromJson(new JSONObject(transactionJsonStr)));
                                } catch (JSONException e2) {
                                    throw new RuntimeException(e2);
                                }
                                // The break sits inside the else branch; the null branch throws,
                                // so control never falls through to default.
                                break;
                            }
                        default:
                            break;
                    }
                }

            };
            IntentFilter filter = new IntentFilter("transactionActivityComplete");
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        }

    }

    /**
     * A public, mutable factory used by getOrCreateHandler. Replacing it affects only ids whose
     * handlers are created afterwards; handlers already cached keep being used.
     */
    public static HandlerFactory factory = new HandlerFactory() {

        @Override
        public DebitTransaction create() {
            return new DebitTransaction();
        }

    };

    public interface HandlerFactory {
        public DebitTransaction create();
    }

}
