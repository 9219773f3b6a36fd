package com.ralnevan.ww.android.network;

import android.content.Context;

/**
 * Cookie persistence manager used for Ralnevan SDK
 *
 */
public class PersistentCookieStore extends com.ralnevan.ww.android.loopj.http.PersistentCookieStore {
    public PersistentCookieStore(Context context) {
        super(context);
    }
}
