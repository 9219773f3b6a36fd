/*
 * Shows confirmation dialogs on the activity held by ActivityStorage and turns the user's choice
 * into listener calls. showConfirmDialog picks the one-button or two-button form from the length
 * of the button array. It adapts the generic listener so that OK or the first button reports true
 * and the second button reports false. Both forms build a RalnevanAlertDialog, which lets Platform
 * look at each key event before normal dialog handling.
 */
package com.v1.ralnevan.android.us;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.ConfirmDialogController;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.utils.MLog;

/**
 * US implementation of Platform Controller classes.
 *
 */
public class USConfirmDialogController extends com.v1.ralnevan.android.ConfirmDialogController {
	/**
	 * An array of one button gives an OK dialog and two give a yes/no dialog; any other length,
	 * including an empty array, shows nothing and never calls the listener.
	 */
	@Override
	public void showConfirmDialog(String title, String message, String[] buttons, final ConfirmDialogListener l) {
		if (buttons.length == 1) {
			showConfirmOkDialog(title, message, buttons[0], new ConfirmOnClickListener() {
				@Override
				public void onClick() { l.onConfirm(true); }
			});
		} else if (buttons.length == 2) {
			showConfirmYesNoDialog(title, message, buttons[0], buttons[1], new YesNoOnClickListener() {
				@Override
				public void onClickYes() {	l.onConfirm(true); }
				@Override
				public void onClickNo() {	l.onConfirm(false); }
			});
		}
	}
	
	@Override
	public void showConfirmOkDialog(String title, String message, String ok, final ConfirmOnClickListener onClick) {
		// This form sets no cancel listener, so cancelling it with the back key calls no callback
		// at all.
		AlertDialog alert = new RalnevanAlertDialog(ActivityStorage.getInstance().getCurrent());
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				onClick.onClick();
			}
		});
		alert.show();
	}

	@Override
	public void showConfirmYesNoDialog(String title, String message, String yes, String no, final YesNoOnClickListener onClick) {
		AlertDialog alert = new RalnevanAlertDialog(ActivityStorage.getInstance().getCurrent());
		alert.setTitle(title);
		alert.setMessage(message);

		alert.setButton(AlertDialog.BUTTON_POSITIVE, yes,
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) {
				MLog.i(DialogInterface.OnClickListener.class.getSimpleName(), "positive");
				onClick.onClickYes();
			}
		});

		alert.setButton(AlertDialog.BUTTON_NEGATIVE, no,
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) {
				MLog.i(DialogInterface.OnClickListener.class.getSimpleName(), "negative");
				onClick.onClickNo();
			}
		});
		// A cancel counts as a No answer, so the caller hears back even when no button is pressed.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				MLog.i(DialogInterface.OnCancelListener.class.getSimpleName(), "onCancel");
				onClick.onClickNo();
			}
		});

		// Releasing the Search key also counts as No. dismiss does not fire the cancel listener
		// above, so onClickNo runs once. Only that key-up is consumed; all other key events fall
		// through to default handling.
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
					onClick.onClickNo();
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		alert.show();
	}

	/**
	 * Used for every dialog built here; its constructors only forward to AlertDialog.
	 */
	public class RalnevanAlertDialog extends AlertDialog {
		public RalnevanAlertDialog(Context context) {
			super(context);
		}

		public RalnevanAlertDialog(Context context, int theme) {
			super(context, theme);
		}

		public RalnevanAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		/**
		 * When Platform's device patch returns true, the event is consumed here and never reaches
		 * the dialog's key listener or default key handling.
		 */
		public boolean dispatchKeyEvent(KeyEvent event) {
			if( Platform.dispatchKeyEventDeviceDependPatch(event) ) return true;
			return super.dispatchKeyEvent(event);
		}
	}
}
