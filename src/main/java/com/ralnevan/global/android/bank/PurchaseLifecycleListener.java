/*
 * Runs a purchase of a billing item and product id from an activity. startPurchase obtains a
 * DebitTransaction from Debit.factory and starts it, and stopPurchase dismisses that transaction's
 * dialogs.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.global.android.ui.ActivityLifeCycleListener;

public final class PurchaseLifecycleListener extends ActivityLifeCycleListener {
  private Activity activity;

  private BillingItem billingItem;

  private String productId;

  private DebitTransaction debit;

  public PurchaseLifecycleListener(Activity activity, BillingItem billingItem, String productId) {
    this.activity = activity;
    this.billingItem = billingItem;
    this.productId = productId;
  }

  public void startPurchase() {
    debit = Debit.factory.create();
    debit.startDebit(activity, billingItem, productId);
  }

  public void stopPurchase() {
    // debit is null until startPurchase runs, so stopping first does nothing.
    if (null != debit) {
      debit.dismissDialogs();
    }
  }
}
