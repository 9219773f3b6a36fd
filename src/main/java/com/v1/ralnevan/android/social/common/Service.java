/*
 * Groups social UI entry points: user profile, friend picker, bank screen, a region-specific
 * balance button, a balance image and a portal app. Only showBankUi and getBalanceButton do real
 * work; the others show a toast on the current activity, and getBalanceImage then returns null.
 * showBankUi parks its callback in CallbackRegistry and starts ServiceHostActivity with the
 * registry index in the intent. getBalanceButton picks a button class from the region that
 * ServerConfig reports.
 */
package com.v1.ralnevan.android.social.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.Toast;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.Ralnevan;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.ServerConfig;
import com.v1.ralnevan.android.jp.widget.JPBalanceButton;
import com.v1.ralnevan.android.lang.SDKException;
import com.v1.ralnevan.android.social.BalanceButton;
import com.v1.ralnevan.android.us.ServiceHostActivity;
import com.v1.ralnevan.android.us.widgets.USBalanceButton;
import com.v1.ralnevan.android.utils.CallbackRegistry;
import com.v1.ralnevan.android.utils.MLog;

import java.util.ArrayList;

public final class Service {
    private static final String TAG = "Service";
    private static final String NAMESPACE = "Social.Common.Service";
    /**
     * Passed as the request code to startActivityForResult in showBankUi, so the launching
     * activity's onActivityResult sees 11000 for the bank screen.
     */
    public static final int RESULT_CODE_SHOW_BANK_UI = 11000;

    public interface OnComplete {
        public void onSuccess();
        public void onError(Error error);
    }

    public interface OnDialogComplete {
        public void onDismiss();
    }

    public interface OnFriendPickerComplete {
        public void onPicked(ArrayList<String> pickedIds);
        public void onDismiss();
        public void onInviteSent(ArrayList<String> sentIds);
    }


    public static void openUserProfile(String userId,
                                       OnDialogComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
    }

    /**
     * Shows "Comming soon!" instead of the not-supported text; maxFriendsToSelect and onComplete
     * are not read.
     */
    public static void openFriendPicker(int maxFriendsToSelect,
                                        OnFriendPickerComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Comming soon!",
                1000).show();
    }

    public static void showBankUi(OnDialogComplete onComplete) {
        // An Intent extra can't carry this listener interface, so the listener stays in
        // CallbackRegistry and only the int index it returns is put into the intent below.
        int index = CallbackRegistry.getInstance().push(onComplete);
        // The flag is raised before startActivityForResult, so it is already set when the current
        // activity is paused for the bank screen.
        Platform.getInstance().setShouldSkipNextReport(true);

        Activity currentActivity = ActivityStorage.getInstance().getCurrent();
        Intent intent = new Intent();
        intent.setClass(currentActivity, ServiceHostActivity.class);
        // These two extras carry the requested screen and the registry slot that holds onComplete.
        intent.putExtra("action", ServiceHostActivity.ACTION_SHOW_BANK_UI);
        intent.putExtra("callbackIndex", index);
        currentActivity.startActivityForResult(intent, RESULT_CODE_SHOW_BANK_UI);
    }

    /**
     * Returns null when ServerConfig throws while reading the region, or when the region has no
     * button class. Otherwise the button is
     * built on the current activity and sized once through initialize(width, height).
     */
    public static BalanceButton getBalanceButton(int width, int height) {
        // Declared outside the try so that the value read inside it stays in scope for the switch
        // below.
        Ralnevan.Region regionCode;
        try {
            ServerConfig config = ServerConfig.getInstance();
            regionCode = config.getRegion();
        } catch (SDKException e) {
            MLog.e(TAG, "getBalanceButton error:", e);
            return null; 
        }
        MLog.d(TAG, "region code : " + regionCode);
        
        BalanceButton b = null;
        Context context = ActivityStorage.getInstance().getCurrent();
        // Example: a US region yields a USBalanceButton and JP yields a JPBalanceButton; any other
        // region returns before initialize is reached.
        switch (regionCode) {
            case JP:
                MLog.d(TAG, "JP balance button");
                b = new JPBalanceButton(context);
                break;
            case US:
                MLog.d(TAG, "US balance button");
                b = new USBalanceButton(context);
                break;
            default:
                return null;
        }
        
        b.initialize(width, height);
        return b;
    }

    public static Bitmap getBalanceImage(Rect size) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
        return null;
    }

    public static void launchPortalApp(OnDialogComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported for now",
                1000).show();
    }
}
