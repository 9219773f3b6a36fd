/*
 * Implements DialogProvider with Android's dialog classes: alert dialogs with one or two buttons,
 * a progress dialog, and two bank screens. The alert and progress dialogs are shown at once and
 * set non-cancelable, so the back key or an outside tap cannot close them; only a button press or
 * the caller can. The bank UI is handed to Service. The debit confirmation is a separate activity,
 * started with the purchase details packed into Intent extras. No state is kept between calls.
 */
package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.BillingItem;
import com.ralnevan.global.android.bank.DebitTransactionActivity;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;

public class Dialog implements DialogProvider {

    /**
     * Two-button alert built from an Activity; a null handler leaves that button simply closing
     * the dialog.
     */
    @Override
    public void createTwoButtonsDialog(Activity callingActivity, String title, String msg, String positiveButtonTitle, String negativeButtonTitle, DialogInterface.OnClickListener positiveButtonHandler, DialogInterface.OnClickListener negativeButtonHandler) {
        new AlertDialog.Builder(callingActivity).setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveButtonTitle, positiveButtonHandler)
                .setNegativeButton(negativeButtonTitle, negativeButtonHandler)
                .show();
    }

    /**
     * Same dialog as the Activity overload but built from any Context; the buttons and cancel
     * rules are identical.
     */
    @Override
    public void createTwoButtonsDialog(Context applicationContext, String title, String msg, String positiveButtonTitle, String negativeButtonTitle, DialogInterface.OnClickListener positiveButtonHandler, DialogInterface.OnClickListener negativeButtonHandler) {
        new AlertDialog.Builder(applicationContext).setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveButtonTitle, positiveButtonHandler)
                .setNegativeButton(negativeButtonTitle, negativeButtonHandler)
                .show();
    }

    /**
     * Single-button variant; because it is not cancelable, the positive button is the only way the
     * user can close it.
     */
    @Override
    public void createOneButtonDialog(Activity callingActivity, String title, String msg, String buttonTitle, DialogInterface.OnClickListener buttonHandler) {
        new AlertDialog.Builder(callingActivity).setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(buttonTitle, buttonHandler)
                .show();
    }

    @Override
    public void createOneButtonDialog(Context applicationContext, String title, String msg, String buttonTitle, DialogInterface.OnClickListener buttonHandler) {
        new AlertDialog.Builder(applicationContext).setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(buttonTitle, buttonHandler)
                .show();
    }

    /**
     * Delegates entirely to Service.openBankDialog and passes onComplete through unchanged.
     */
    @Override
    public void showBankUi(Activity callingActivity, IRalnevanHttpResponseHandler.OnDialogResponseHandler onComplete) {
        Service.openBankDialog(callingActivity, onComplete);
    }

    /**
     * Starts DebitTransactionActivity instead of showing a dialog, so this returns before the user
     * answers and the outcome is handled inside that activity.
     */
    @Override
    public void showDebitConfirmationDialog(Activity activity, IBankAnalyticsManager analytics, BillingItem item, ItemData itemData, int balance, String transId) {
        Intent confirmationDialogIntent = new Intent(activity, DebitTransactionActivity.class);
        // analytics, item and itemData travel as Intent extras, so their types must be
        // Serializable or Parcelable, and the receiving activity has to read them back under these
        // exact keys.
        confirmationDialogIntent.putExtra("analytics", analytics);
        confirmationDialogIntent.putExtra("item", item);
        confirmationDialogIntent.putExtra("itemData", itemData);
        confirmationDialogIntent.putExtra("balance", balance);
        // transId is stored under the key transactionId, which differs from the parameter name.
        confirmationDialogIntent.putExtra("transactionId", transId);
        activity.startActivity(confirmationDialogIntent);
    }

    /**
     * The returned dialog is already showing and the user cannot cancel it, so the caller owns it
     * and must dismiss it when the work ends.
     */
    @Override
    public ProgressDialog makeAndShowProgressDialog(Activity callingActivity) {
        ProgressDialog progressDialog = new ProgressDialog(callingActivity);
        // getResourceString yields a string resource id, as its use with getString below shows;
        // setTitle resolves that same id, so the title and the message show the same text.
        progressDialog.setTitle(Ralnevan.getResourceString("please_wait"));
        progressDialog.setMessage(callingActivity.getString(Ralnevan.getResourceString("please_wait")));
        progressDialog.setCancelable(false);
        progressDialog.show();

        return progressDialog;
    }
}
