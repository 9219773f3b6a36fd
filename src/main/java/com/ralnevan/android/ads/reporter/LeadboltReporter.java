/*
 * Reads an app ID, a secret key and an optional group from string resources. On each launch it
 * builds an LBTracker from them and loads it against the launching Activity. configure returns
 * false unless both the ID and the secret are present; the group may be absent.
 * sendLaunchEventOnFirstLaunchOnly reports false.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;
import com.trx.android.LBLog;
import com.trx.android.LBTracker;

public final class LeadboltReporter implements Advertiser, LaunchReporter {
	private String mTrackAppId;
	private String mTrackSecretKey;
	/**
	 * Optional; null when missing or made only of whitespace.
	 */
	private String mTrackGroup;

	@Override
	public boolean configure(final Context context) {
		mTrackAppId = Util.getString(context, "_ad_LeadBoltAppId");
		mTrackSecretKey = Util.getString(context, "_ad_LeadBoltSecret");
		mTrackGroup = Util.getString(context, "_ad_LeadBoltGroup");
		// A blank value such as "  " is treated like a missing group, so the tracker receives null
		// rather than an empty string.
		if (mTrackGroup != null && mTrackGroup.trim().length() == 0) {
			mTrackGroup = null;
		}

		if ((mTrackAppId == null) || (mTrackSecretKey == null)) {
			Log.e(getClass().getSimpleName(), "App Id and/or secret key missing from strings.xml");
			return false;
		} else {
			if (TrackingReceiver.adsLibLoggingEnabled()) {
				Log.i(getClass().getSimpleName(), "App ID: " + mTrackAppId);
				Log.i(getClass().getSimpleName(), "Secret Key: set");
				Log.i(getClass().getSimpleName(), "Group: " + (mTrackGroup == null ? "n/a"
				                : mTrackGroup));
			}
		}

		return true;
	}

	@Override
	public void sendTrackingOnLaunch(Context context) {
		// The context must be an Activity, because the tracker is built with one.
		Activity ctx = (Activity) context;
		if(ctx == null){
			Log.e(getClass().getSimpleName(), "cannot cast to Activity from this context");
		}else{
			final LBTracker tracker = new LBTracker(ctx, mTrackAppId, mTrackSecretKey, mTrackGroup);
			tracker.loadTracker();
		}
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return false;
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		// Passes the flag to the library logger and returns the requested state.
		LBLog.enableLog(enable);
		return enable;
	}

	@Override
	public String getInfoString() {
		// Produces "2.03".
		return String.format("%s.%s", "2", "03");
	}
}
