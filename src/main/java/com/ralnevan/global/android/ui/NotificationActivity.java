package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.logging.Logger;

/**
 * An activity that launches when a notification is interacted with by the user.
 * It passes the game&apos;s launch intent, carrying the notification&apos;s extras,
 * to a notification listener and then starts the game&apos;s main launching activity.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// The first intent takes the same path as later ones.
		onNewIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			super.onNewIntent(intent);
			
			Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(getPackageName());
			
			// With SINGLE_TOP, if the launch activity is already on top it receives onNewIntent
			// instead of a new instance being created.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launchIntent.putExtras(intent);
			
			// A failed initialization is only logged. The listener still runs and the game is
			// still launched.
			if(Ralnevan.isInitialized() == false) {
				try {
					Ralnevan.__private.initialize(getApplicationContext());
				} catch(Exception e) {
					Logger.error("NotificationActivity", "Could not initialize Ralnevan. Therefore an analytics event could not be fired.");
				}
			}
			
			new NotificationLifeCycleListener().onNewIntent(launchIntent);
			
			startActivity(launchIntent);
			this.finish();
		} else {
			Logger.error("NotificationActivity", "Received empty intent");
		}
	}
}
