/*
 * Reports installs by passing the install intent's referrer extra to a
 * LifeStreetConversionTracker. Intents without a referrer extra are ignored. configure only logs
 * the package name and always succeeds.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;

/**
 * An advertiser implementation for LifeStreet.
 */
public final class LifeStreetReporter implements Advertiser, InstallReporter {

	@Override
	public boolean configure(final Context context) {
		if (TrackingReceiver.adsLibLoggingEnabled()) {
			Log.i(getClass().getSimpleName(), "App ID: " + context.getPackageName());
		}
		return true;
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		// Nothing we can do.
		return false;
	}

	@Override
	public void sendTrackingOnInstall(final Context context, final Intent intent) {
		// Without a referrer extra, no tracker is created.
		if (intent.hasExtra("referrer")) {
			if (TrackingReceiver.adsLibLoggingEnabled()) {
				Log.v(getClass().getSimpleName(),
				      "Tracking on install. Referrer: " + intent.getStringExtra("referrer"));
			}
			Activity activity = null;
			// Any context that is not an Activity takes the direct path further down.
			if (context instanceof Activity) {
				activity = (Activity) context;
			}
			if (activity != null) {
				// With an Activity, creating and executing the tracker is posted to its UI thread,
				// and any Throwable raised there is caught and printed.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							new LifeStreetConversionTracker(context)
							               .execute(intent.getStringExtra("referrer"));
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});
			} else {
				// Without an Activity, the tracker is created and run on the calling thread, with
				// no catch around it.
				new LifeStreetConversionTracker(context).execute(intent.getStringExtra("referrer"));
			}
		}
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}

	@Override
	public String getInfoString() {
		return "2012-08-15";
	}
}
