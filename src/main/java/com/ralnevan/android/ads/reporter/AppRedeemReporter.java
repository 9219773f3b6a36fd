/*
 * Reads four integer keys from string resources, warns about any that are missing or not numeric,
 * and initializes the AppRedeem SDK with all four. On launch it registers an engagement with the
 * SDK. configure must run before sendTrackingOnLaunch so the SDK is initialized, and configure
 * returns true even when every key has fallen back to zero.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.appredeem.AppRedeemSDK;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

/**
 * An advertiser implementation for AppRedeem.
 */
public final class AppRedeemReporter implements Advertiser, LaunchReporter {

	@Override
	public boolean configure(final Context context) {
		// Zero marks a key as missing or invalid; the warnings and the set/missing log lines below
		// both test against it.
		int secretKeyA = 0, secretKeyB = 0, secretKeyC = 0, secretKeyD = 0;

		try {
			// A missing resource and non-numeric text both end here, because Integer.parseInt
			// throws NumberFormatException for null as well; for example, an absent entry or "abc"
			// leaves the key at 0.
			secretKeyA = Integer.parseInt(Util.getString(context, "_ad_AppRedeemSecretKeyA"));
		} catch (NumberFormatException e) {
			secretKeyA = 0;
		}

		try {
			secretKeyB = Integer.parseInt(Util.getString(context, "_ad_AppRedeemSecretKeyB"));
		} catch (NumberFormatException e) {
			secretKeyB = 0;
		}

		try {
			secretKeyC = Integer.parseInt(Util.getString(context, "_ad_AppRedeemSecretKeyC"));
		} catch (NumberFormatException e) {
			secretKeyC = 0;
		}

		try {
			secretKeyD = Integer.parseInt(Util.getString(context, "_ad_AppRedeemSecretKeyD"));
		} catch (NumberFormatException e) {
			secretKeyD = 0;
		}

		if (secretKeyA == 0) {
			Log.w(getClass().getSimpleName(), "Secret key A appears to be missing or invalid in strings.xml");
		}
		if (secretKeyB == 0) {
			Log.w(getClass().getSimpleName(), "Secret key B appears to be missing or invalid in strings.xml");
		}
		if (secretKeyC == 0) {
			Log.w(getClass().getSimpleName(), "Secret key C appears to be missing or invalid in strings.xml");
		}
		if (secretKeyD == 0) {
			Log.w(getClass().getSimpleName(), "Secret key D appears to be missing or invalid in strings.xml");
		}

		// Runs even when some keys are 0, so the SDK receives the zero values instead of
		// configuration stopping.
		AppRedeemSDK.initialize(context, secretKeyA, secretKeyB, secretKeyC, secretKeyD);

		if (TrackingReceiver.adsLibLoggingEnabled()) {
			Log.i(getClass().getSimpleName(), "App ID: " + context.getPackageName());
			// Only whether the key is present is logged, never its value.
			Log.i(getClass().getSimpleName(), "Secret Key A: " + (secretKeyA == 0 ? "missing" : "set"));
			Log.i(getClass().getSimpleName(), "Secret Key B: " + (secretKeyB == 0 ? "missing" : "set"));
			Log.i(getClass().getSimpleName(), "Secret Key C: " + (secretKeyC == 0 ? "missing" : "set"));
			Log.i(getClass().getSimpleName(), "Secret Key D: " + (secretKeyD == 0 ? "missing" : "set"));
		}
		return true;
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		return false;
	}

	@Override
	public void sendTrackingOnLaunch(final Context context) {
		AppRedeemSDK.registerEngagement(0);
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}

	@Override
	public String getInfoString() {
		return "2012-08-16";
	}
}
