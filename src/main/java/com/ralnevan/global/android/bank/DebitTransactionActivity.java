/*
 * Hosts the create and continue transaction flows when Debit launches a separate activity.
 * onCreate chooses the mode from the intent: a "transactionId" extra means continue, and its
 * absence means create from the "item" and "comment" extras. It installs the matching lifecycle
 * listener before the superclass runs. onResume starts the flow and onPause stops it, so the flow
 * restarts each time the activity returns to the foreground.
 */
package com.ralnevan.global.android.bank;

import android.os.Bundle;

import com.ralnevan.global.android.ui.ShardHostActivity;

/**
 * This class is used to continue and to create transactions.
 */
public class DebitTransactionActivity extends ShardHostActivity {

    private enum State {
        CREATE, CONTINUE
    }

    public enum Result {
        ERROR, CANCEL, OK
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final String transactionId = getIntent().getStringExtra("transactionId");
        // A null id selects create mode, which rebuilds the purchase from the serialized
        // BillingItem and the orderId stored under "comment".
        if (transactionId == null) {
            state = State.CREATE;
            final BillingItem item = (BillingItem) getIntent().getSerializableExtra("item");
            final String orderId = getIntent().getStringExtra("comment");
            setListener(new PurchaseLifecycleListener(this, item, orderId));
        } else {
            state = State.CONTINUE;
            setListener(new DebitLifecycleListener(this, transactionId));
        }
        // The listener is set before super.onCreate, so it is already in place when the
        // superclass's creation logic runs.
        super.onCreate(savedInstanceState);
    }

    private State state;

    @Override
    protected void onResume() {
        super.onResume();
        switch (state) {
            case CONTINUE:
                ((DebitLifecycleListener) getListener()).startDebit();
                break;
            case CREATE:
                ((PurchaseLifecycleListener) getListener()).startPurchase();
                break;
        }
    }

    @Override
    protected void onPause() {
        switch (state) {
            case CONTINUE:
                ((DebitLifecycleListener) getListener()).stopDebit();
                break;
            case CREATE:
                ((PurchaseLifecycleListener) getListener()).stopPurchase();
                break;
        }
        super.onPause();
    }
}
