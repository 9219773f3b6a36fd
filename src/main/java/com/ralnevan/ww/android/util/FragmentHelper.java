package com.ralnevan.ww.android.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * The support fragment manager of an activity; the SDK's screens are FragmentActivities.
 */
public final class FragmentHelper {

    private FragmentHelper() {
    }

    public static FragmentManager getFragmentManagerForActivity(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }
}
