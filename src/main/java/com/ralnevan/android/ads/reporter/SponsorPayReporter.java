/*
 * Registers every app launch with one ad network. configure reads the app id from the app's string
 * resources and returns false when it is absent; each launch then passes that id to the network
 * SDK's register call.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

/**
 * An advertiser implementation for SponsorPay.
 */
public final class SponsorPayReporter implements Advertiser, LaunchReporter {

	/**
	 * Null until configure succeeds, so sendTrackingOnLaunch must only run after a successful
	 * configure.
	 */
	private String mAppId;

	@Override
	public boolean configure(final Context context) {
		mAppId = Util.getString(context, "_ad_SponsorPayAppId");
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
		SponsorPayAdvertiser.register(context, mAppId);
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		// Nothing we can do.
		return false;
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		// False, so every launch is reported, not just the first one after install.
		return false;
	}

	@Override
	public String getInfoString() {
		return "2012-08-15";
	}
}
