/*
 * Activity base class that forwards each lifecycle callback to one listener set by a subclass.
 * Calls for create, start, resume, restart, state saving and restoring and new intents reach the
 * superclass first and then the listener; pause, stop, destroy and user leave hint reach the
 * listener first, while the activity is still in its earlier state. Each forward uses the listener
 * without a null check, so a subclass must call setListener before super.onCreate.
 */
package com.ralnevan.global.android.ui;

import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.activity.RalnevanActivity;

@PrivateAPI
public class ShardHostActivity extends RalnevanActivity {
	/**
	 * Holds one listener, not a list; a second setListener call replaces the first.
	 */
	private ActivityLifeCycleListener listener;
	
	protected void setListener(ActivityLifeCycleListener listener) {
		this.listener = listener;
	}
	
	protected ActivityLifeCycleListener getListener() {
		return listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener.onCreate(savedInstanceState, this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		listener.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		listener.onPostResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle pBundle) {
		super.onSaveInstanceState(pBundle);
		listener.onSaveInstanceState(pBundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listener.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		listener.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		listener.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		listener.onRestart();
	}

	@Override
	protected void onPause() {
		// The listener runs before the superclass pause, while the activity is still in the
		// resumed state.
		listener.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		listener.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		listener.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
		listener.onUserLeaveHint();
		super.onUserLeaveHint();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		listener.onNewIntent(intent);
	}
}
