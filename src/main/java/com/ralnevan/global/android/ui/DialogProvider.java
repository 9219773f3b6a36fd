/*
 * Contract for creating and showing the library's dialogs, implemented by DefaultDialogProvider
 * and looked up through DialogInstance. The create methods return a dialog and leave showing it to
 * the caller, except createProgressDialog, which returns one already shown; the show methods
 * display the dialog themselves.
 */
package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.bank.BillingItem;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnDialogResponseHandler;

public interface DialogProvider {
	void showAlertDialog(Activity activity, String title, String text, String positiveText, String negativeText, OnClickListener positiveListener, OnClickListener negativeListener);
	AlertDialog createAlertDialog(Activity activity, String title, String text, String positiveText, String negativeText, OnClickListener positiveListener, OnClickListener negativeListener);
	void showAlertDialogInContext(Context context, String title, String text, String positiveText, String negativeText, OnClickListener positiveListener, OnClickListener negativeListener);
	void showBankDialog(Activity activity, OnDialogResponseHandler callback);
	/**
	 * bank is the balance shown to the user next to the total price of the item times its
	 * quantity.
	 */
	AlertDialog createPurchaseDialog(Activity activity, BillingItem item, ItemData qualifiedItem, int bank, OnClickListener positiveListener, OnClickListener negativeListener);
	ProgressDialog createProgressDialog(Activity activity);
	
	@PrivateAPI
	public interface ICreateDebitConfirmationDialogCallback {
		void onConfirm();
	}
}
