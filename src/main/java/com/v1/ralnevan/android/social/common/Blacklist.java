/*
 * Declares a paged blacklist lookup for a user and an app, whose callback gets member ids plus a
 * PagingResult; checkBlacklist itself only shows a "Not supported for now" toast on the current
 * activity.
 */
package com.v1.ralnevan.android.social.common;

import android.widget.Toast;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.social.PagingOption;
import com.v1.ralnevan.android.social.PagingResult;

import java.util.ArrayList;

public final class Blacklist {
    private static final String TAG = "Blacklist";
    private static final String NAMESPACE = "Social.Common.Blacklist";

    public interface OnCheckBlacklistComplete {
        public void onSuccess(ArrayList<String> members, PagingResult pagingResult);
        public void onError(Error error);
    }

    /**
     * None of userId, appId or option is read here, and onComplete is never invoked.
     */
    public static void checkBlacklist(String userId,
                                      String appId,
                                      PagingOption option,
                                      OnCheckBlacklistComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
    }
}
