/*
 * Declares a Japan-specific document viewer that takes one of three document types; openDocument
 * only shows a "Not supported on this version" toast on the current activity and never calls
 * onDismiss.
 */
package com.v1.ralnevan.android.social.jp;

import android.widget.Toast;

import com.v1.ralnevan.android.ActivityStorage;

public final class Service {
    private static final String TAG = "JP::Service";
    private static final Object NAMESPACE = "Social.JP.Service";

    public enum DocumentType { LEGAL, AGREEMENT, CONTACT };

    public interface OnDialogComplete {
        public void onDismiss();
    }

    public static void openDocument(DocumentType type,
                                    OnDialogComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported on this version",
                1000).show();
    }
}
