/*
 * Wraps Flurry analytics sessions: configure loads the app ID from resources, start opens a
 * session under that ID, and stop ends the session for the given context. start depends on
 * configure having succeeded, because it reads the stored ID.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

/**
 * An advertiser implementation for Flurry.
 */
public final class FlurryReporter implements Advertiser, SessionReporter {

	/**
	 * Null until configure finds the resource.
	 */
	private String mAppId;

	@Override
	public void start(final Context context) {
		FlurryAgent.onStartSession(context, mAppId);
	}

	@Override
	public void stop(final Context context) {
		FlurryAgent.onEndSession(context);
	}

	@Override
	public boolean configure(final Context context) {
		mAppId = Util.getString(context, "_ad_FlurryAppId");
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
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		FlurryAgent.setLogEnabled(enable);
		// Turns Flurry's own logging on or off and returns the requested state.
		return enable;
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}

	@Override
	public String getInfoString() {
		// For example, agent version 8 produces "Agent version 8".
		return String.format("Agent version %d", FlurryAgent.getAgentVersion());
	}
}
