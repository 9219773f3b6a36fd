/*
 * Declares a text check whose callback reports a boolean; checkProfanity only shows a "Not
 * supported for now" toast on the current activity.
 */
package com.v1.ralnevan.android.social.common;

import android.widget.Toast;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.Error;

public final class Profanity {
    private static final String TAG = "Profanity";
    private static final String NAMESPACE = "Social.Common.Profanity";

    public interface OnCheckProfanityComplete {
        public void onSuccess(boolean result);
        public void onError(Error error);
    }

    /**
     * The text is not examined and onComplete is never called, so no boolean ever reaches the
     * caller.
     */
    public static void checkProfanity(String textdata,
                                      OnCheckProfanityComplete onComplete) {

        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
    }
}
