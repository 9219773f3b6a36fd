package com.ralnevan.ww.android.loopj.http;

import android.content.Context;

/**
 * loopj's cookie store kept in the app's preferences, under the SDK's package.
 */
public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {

    public PersistentCookieStore(Context context) {
        super(context);
    }
}
