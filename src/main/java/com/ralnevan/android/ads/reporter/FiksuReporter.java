/*
 * Hands both install and launch tracking to the Fiksu library. Install intents are passed
 * unchanged to an InstallTracking receiver, and a launch initializes the tracking manager.
 * configure reads nothing and always succeeds, logging only the package name.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.fiksu.asotracking.InstallTracking;
import com.ralnevan.android.ads.TrackingReceiver;

/**
 * An advertiser implementation for Fiksu.
 */
public final class FiksuReporter implements Advertiser, InstallReporter, LaunchReporter {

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
		// A new receiver is made on each call, and the broadcast intent, with whatever referrer it
		// carries, is passed straight through.
		InstallTracking it = new InstallTracking();
		it.onReceive(context, intent);
	}

	@Override
	public void sendTrackingOnLaunch(final Context context) {
		// The cast requires the application context to be an Application instance.
		FiksuTrackingManager.initialize((Application) context.getApplicationContext());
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
