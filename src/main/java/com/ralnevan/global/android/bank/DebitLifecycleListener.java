/*
 * Ties a debit for one item id to an activity: startDebit fetches or creates the handler for that
 * id and starts it, and stopDebit later dismisses its dialogs.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.global.android.ui.ActivityLifeCycleListener;

public final class DebitLifecycleListener extends ActivityLifeCycleListener {
  private Activity activity;

  private String itemId;

  private DebitTransaction debit;

  public DebitLifecycleListener(Activity activity, String itemId) {
    this.activity = activity;
    this.itemId = itemId;
  }

  public void startDebit() {
    debit = Debit.getOrCreateHandler(itemId);
    debit.startDebit(itemId, activity);
  }

  public void stopDebit() {
    // debit stays null until startDebit runs, so stopping first does nothing.
    if (null != debit) {
      debit.dismissDialogs();
    }
  }
}
