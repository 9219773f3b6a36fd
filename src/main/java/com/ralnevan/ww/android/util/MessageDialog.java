package com.ralnevan.ww.android.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralnevan.global.android.Ralnevan;

/**
 * A message in a dialog with an OK button, for messages that must be read before going on.
 */
public final class MessageDialog {

    private MessageDialog() {
    }

    public static AlertDialog create(Activity activity, String message) {
        return new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(Ralnevan.__private.getString("ok"), null).create();
    }
}
