package com.ralnevan.global.android.activity;

import android.app.ListActivity;

/**
 * The base of the SDK's list screens.
 */
public class RalnevanListActivity extends ListActivity {
}
