/*
 * Reports app launches to one ad network. configure reads the network's app id from the app's
 * string resources and returns false when it is absent; each reported launch then hands that id to
 * the network SDK's initialize call.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;
import com.greystripe.sdk.GSSdk;

/**
 * An advertiser implementation for GreyStripe.
 */
public final class GreyStripeReporter implements Advertiser, LaunchReporter {

	/**
	 * Null until configure finds the id; sendTrackingOnLaunch needs configure to have succeeded
	 * first.
	 */
	private String mAppId;

	@Override
	public boolean configure(final Context context) {
		mAppId = Util.getString(context, "_ad_GreyStripeAppId");
		if (mAppId == null) {
			Log.e(getClass().getSimpleName(), "App ID is missing from strings.xml");
			return false;
		}
		if (TrackingReceiver.adsLibLoggingEnabled()) {
			Log.i(getClass().getSimpleName(), "App ID: " + mAppId);
		}
		return true;
	}

	@Override
	public void sendTrackingOnLaunch(final Context context) {
		GSSdk.initialize(context, mAppId);
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		// Nothing we can do.
		return false;
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		// True, so launches after the first one since install are not reported for this network.
		return true;
	}

	@Override
	public String getInfoString() {
		return "2012-08-15";
	}
}
