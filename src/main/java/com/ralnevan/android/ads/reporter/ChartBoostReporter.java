/*
 * Loads an app ID and app signature from string resources in configure and keeps them in fields.
 * sendTrackingOnLaunch applies them to the shared ChartBoost instance before calling install.
 * configure returns false if either value is absent, so it must have succeeded first or install
 * runs with null fields.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.MobageAds_ChartBoost_Hook;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

public final class ChartBoostReporter implements Advertiser, LaunchReporter {

	/**
	 * Set by configure; null before that or when the resource is missing.
	 */
	private String mAppId;
	private String mAppSignature;

	@Override
	public void sendTrackingOnLaunch(final Context context) {
		if (TrackingReceiver.adsLibLoggingEnabled()) {
			Log.d(getClass().getSimpleName(), "Sending ChartBoost ping");
		}
		// The context and credentials are set on the shared instance right before install, so
		// install uses the values stored by the latest configure.
		ChartBoost chartBoost = ChartBoost.getSharedChartBoost();
		chartBoost.setContext(context);
		chartBoost.setAppId(mAppId);
		chartBoost.setAppSignature(mAppSignature);
		chartBoost.install();
	}

	@Override
	public boolean configure(final Context context) {
		mAppId = Util.getString(context, "_ad_ChartBoostAppId");
		mAppSignature = Util.getString(context, "_ad_ChartBoostAppSignature");

		// Both checks run, so a configuration lacking both values logs two errors instead of
		// stopping at the first.
		if ((mAppId == null) || (mAppSignature == null)) {
			if (mAppId == null) {
				Log.e(getClass().getSimpleName(), "App ID is missing from strings.xml");
			}
			if (mAppSignature == null) {
				Log.e(getClass().getSimpleName(), "App signature is missing from strings.xml");
			}
			return false;
		} else {
			if (TrackingReceiver.adsLibLoggingEnabled()) {
				Log.i(getClass().getSimpleName(), "App ID: " + mAppId);
				Log.i(getClass().getSimpleName(), "App Signature: set");
			}
		}
		return true;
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
		// The version text comes from the SDK hook, not from a constant.
		return MobageAds_ChartBoost_Hook.getSDKVersion();
	}
}
