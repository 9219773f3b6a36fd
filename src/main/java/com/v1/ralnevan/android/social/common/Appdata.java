/*
 * Declares calls for reading, writing and deleting string key-value entries, each with its own
 * callback interface for the result. All three static methods show a short "Not supported for now"
 * toast on the activity held by ActivityStorage and then return without calling their callback.
 */
package com.v1.ralnevan.android.social.common;

import android.widget.Toast;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.Error;

import java.util.ArrayList;
import java.util.HashMap;

public final class Appdata {
    private static final String TAG = "Appdata";
    private static final String NAMESPACE = "Social.Common.Appdata";

    /**
     * On success the result maps each requested key to its string value.
     */
    public interface OnGetEntriesComplete {
        public void onSuccess(HashMap<String, String> result);
        public void onError(Error error);
    }

    /**
     * The update and delete callbacks report their result as a list of strings, not as a map.
     */
    public interface OnUpdateEntriesComplete {
        public void onSuccess(ArrayList<String> result);
        public void onError(Error error);
    }

    public interface OnDeleteEntriesComplete {
        public void onSuccess(ArrayList<String> result);
        public void onError(Error error);
    }

    /**
     * Returns right after the toast, so neither onSuccess nor onError is ever called.
     */
    public static void getEntries(ArrayList<String> keys,
                                  OnGetEntriesComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                Toast.LENGTH_SHORT).show();
    }

    public static void updateEntries(HashMap<String, String> entries,
                                     OnUpdateEntriesComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                Toast.LENGTH_SHORT).show();
    }

    public static void deleteEntries(ArrayList<String> keys,
                                     OnDeleteEntriesComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                Toast.LENGTH_SHORT).show();
    }

}
