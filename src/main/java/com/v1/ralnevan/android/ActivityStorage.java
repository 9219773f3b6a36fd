/*
 * Holds one lazily created shared reference to an activity; getCurrent returns null until
 * setCurrent is called, and each set replaces the previous one.
 */
package com.v1.ralnevan.android;

import android.app.Activity;

public class ActivityStorage {
    private static ActivityStorage sInstance = null;
    private Activity mActivity;
    
    private ActivityStorage() {
    }
    
    public static ActivityStorage getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityStorage();
        }
        return sInstance;
    }
    
    public Activity getCurrent() {
        return mActivity;
    }
    
    public void setCurrent(Activity a) {
        mActivity = a;
    }
}
