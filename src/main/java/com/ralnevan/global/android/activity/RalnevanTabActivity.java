package com.ralnevan.global.android.activity;

import android.app.TabActivity;

/**
 * The base of the SDK's tabbed screens.
 */
public class RalnevanTabActivity extends TabActivity {
}
