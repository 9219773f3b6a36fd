package com.ralnevan.global.android.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the SDK's own screens. It is a FragmentActivity, so that a screen can show the
 * support library's dialog fragments.
 */
public class RalnevanActivity extends FragmentActivity {
}
