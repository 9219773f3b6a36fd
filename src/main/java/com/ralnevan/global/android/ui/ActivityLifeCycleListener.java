package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle of a host activity, from {@link ShardHostActivity} or an
 * {@link ActivityLifeCycleEmitter}. Every callback does nothing unless a subclass overrides it.
 */
public abstract class ActivityLifeCycleListener {

    public void onCreate(Bundle savedInstanceState, Activity activity) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPostResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onUserLeaveHint() {
    }

    public void onNewIntent(Intent intent) {
    }
}
