/*
 * Builds the library's dialogs with the platform AlertDialog and ProgressDialog classes. Every
 * alert dialog here is non-cancelable and has one positive and one negative button;
 * showAlertDialog builds through createAlertDialog and then shows, while the Context variant
 * builds and shows in one step. The purchase dialog fills localized text templates by placeholder
 * substitution, then hands the finished text to whichever provider DialogInstance returns, so a
 * substituted provider decides how it looks. The bank dialog is handed off entirely to Service.
 */
package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import com.ralnevan.global.android.DialogInstance;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.BillingItem;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnDialogResponseHandler;

public final class DefaultDialogProvider implements DialogProvider {
	@Override
	public final void showAlertDialog(Activity activity, String title, String text, String positiveText, String negativeText, OnClickListener positiveListener, OnClickListener negativeListener) {
		AlertDialog dialog = createAlertDialog(activity, title, text, positiveText, negativeText, positiveListener, negativeListener);
		dialog.show();
	}

	@Override
	public final AlertDialog createAlertDialog(Activity activity, String title, String text, String positiveButtonText, String negativeButtonText, OnClickListener positiveListener, OnClickListener negativeListener) {
		// setCancelable(false) means the back key and outside touches do not dismiss the dialog,
		// so it closes only through one of the two buttons.
		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(text)
		.setCancelable(false)
		.setPositiveButton(positiveButtonText, positiveListener)
		.setNegativeButton(negativeButtonText, negativeListener)
		.create();
		
		return dialog;
	}

	@Override
	public final void showAlertDialogInContext(Context context, String title, String text, String positiveText, String negativeText, OnClickListener positiveListener, OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(text)
		.setCancelable(false)
		.setPositiveButton(positiveText, positiveListener)
		.setNegativeButton(negativeText, negativeListener);

		// Builder.show() creates and shows the dialog in one call, so unlike createAlertDialog the
		// caller never gets the dialog back to dismiss or keep.
		builder.show();
	}
	
	@Override
	public final void showBankDialog(Activity activity, OnDialogResponseHandler callback) {
		Service.openBankDialog(activity, callback);
	}
	
	@Override
	public final AlertDialog createPurchaseDialog(Activity activity, BillingItem item, ItemData qualifiedItem, int bank, OnClickListener positiveListener, OnClickListener negativeListener) {
		int itemPrice = qualifiedItem.getPrice();
		// The price shown is the total for the whole order; for example, a quantity of 3 at a unit
		// price of 50 gives 150.
		int totalMobs = item.getQuantity() * itemPrice;
		// The quantity prefix appears only for more than one item; a quantity of 3 gives "3 " and
		// a quantity of 1 gives an empty string, so the placeholder disappears from the message.
		String quantity = (item.getQuantity() > 1) ? (item.getQuantity() + " ") : "";
		
		String title = Ralnevan.__private.getString(Ralnevan.__private.getStringId("purchase_item_title")).replace("__item__", qualifiedItem.getName());
		// String.replace swaps every occurrence of each placeholder, so a template may use the
		// same placeholder more than once; the bank value is shown as the current balance.
		String message = Ralnevan.__private.getString(Ralnevan.__private.getStringId("purchase_item_message")).replace("__quantity__", quantity).replace("__item__", qualifiedItem.getName()).replace("__price__", String.valueOf(totalMobs)).replace("__balance__", String.valueOf(bank));
		// The alert is built through DialogInstance's provider rather than this class's own
		// createAlertDialog, so a replacement provider's styling applies to purchase dialogs too.
		DialogProvider provider = DialogInstance.getProvider();
		AlertDialog dialog = provider.createAlertDialog(activity, title, message, Ralnevan.__private.getString(Ralnevan.__private.getStringId("purchase")), Ralnevan.__private.getString(Ralnevan.__private.getStringId("cancel")), positiveListener, negativeListener);

		return dialog;
	}
	
	@Override
	public final ProgressDialog createProgressDialog(Activity activity) {
		ProgressDialog progressDialog = new ProgressDialog(activity);		
		// The title is set from the resource id, which the dialog resolves itself, while the
		// message is resolved through the activity; both use the same key.
		progressDialog.setTitle(Ralnevan.__private.getStringId("please_wait"));
		progressDialog.setMessage(activity.getString(Ralnevan.__private.getStringId("please_wait")));
		progressDialog.setCancelable(false);
		// The dialog is already visible when returned, so the caller only has to dismiss it.
		progressDialog.show();
	
		return progressDialog;
	}
}
