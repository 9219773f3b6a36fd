/*
 * Sends a server-to-server report for each install intent. The URL carries the referrer, the
 * package name stored by configure, the inherited uniqueId and the Android ID; it is stored in
 * postUrl and sent through the inherited sendTracking. configure must run first so that mAppId and
 * the superclass state are set, and it always returns true.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;

import java.net.URLEncoder;

/**
 * An advertiser implementation for Mdotm U-SDK server-to-server tracking.
 * <p>
 * Sample URL:
 * http://ads.mdotm.com/ads/receiver.php?referrer=%ref%&package=%pck%
 * &deviceid=%devid%&androidid=%aid%
 */
public final class MdotmUSDKReporter extends AsyncTrackingReporter implements InstallReporter {
	/**
	 * The package name, set in configure and returned by getAppId.
	 */
	private String mAppId = null;

	@Override
	public boolean configure(final Context context) {
		super.configure(context);

		mAppId = context.getPackageName();
		if (TrackingReceiver.adsLibLoggingEnabled()) {
			Log.i(getClass().getSimpleName(), "App ID: " + mAppId);
		}

		return true;
	}

	@Override
	public void sendTrackingOnInstall(final Context context, final Intent intent) {
		String referrer = null;
		if (intent.hasExtra("referrer")) {
			referrer = intent.getStringExtra("referrer");
		}
		// Covers both an absent extra and a null value; for example, an intent with no referrer
		// sends exception_found_retrieving_referrer.
		if (referrer == null) {
			referrer = "exception_found_retrieving_referrer";
		}

		// Rebuilt on every install so each send carries that intent's referrer. Every value is
		// URL-encoded, and an empty referrer is first replaced by null_referrer_found. uniqueId is
		// not assigned in this class.
		postUrl =
		                String.format("http://ads.mdotm.com/ads/receiver.php"
		                                + "?referrer=%s"
		                                + "&package=%s"
		                                + "&deviceid=%s"
		                                + "&androidid=%s",
		                              URLEncoder.encode((referrer.length() == 0 ? "null_referrer_found"
		                                              : referrer)),
		                              URLEncoder.encode(mAppId),
		                              URLEncoder.encode(uniqueId),
		                              URLEncoder.encode(getAndroidId(context)));

		sendTracking();
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		return false;
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}

	@Override
	public String getInfoString() {
		return "2012-11-06";
	}

	@Override
	public String getAppId() {
		return mAppId;
	}
}
