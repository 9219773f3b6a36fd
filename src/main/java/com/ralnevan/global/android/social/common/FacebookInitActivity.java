package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts Facebook's sign-in for {@link FacebookSession}: it starts the authorization, passes the
 * sign-in's activity result back to the SDK, and closes once the sign-in has ended.
 */
public class FacebookInitActivity extends Activity {

    private static final int AUTHORIZE = 32665;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSession.authorize(this, AUTHORIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookSession.handleAuthResult(requestCode, resultCode, data);
    }

    /** The sign-in has ended (authorized, cancelled or failed): the session goes on without this screen. */
    public void onAuthorizationComplete() {
        finish();
    }
}
