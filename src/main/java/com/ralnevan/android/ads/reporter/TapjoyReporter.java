package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;
import com.tapjoy.TapjoyConnect;

/**
 * An advertiser implementation for TapJoy. Besides launches it reports the app's action events.
 */
public final class TapjoyReporter implements Advertiser, LaunchReporter {

	private String mAppId;
	private String mSecretKey;

	@Override
	public boolean configure(final Context context) {
		mAppId = Util.getString(context, "_ad_TapjoyAppId");
		mSecretKey = Util.getString(context, "_ad_TapjoySecretKey");
		if ((mAppId == null) || (mSecretKey == null)) {
			Log.e(getClass().getSimpleName(), "App Id and/or secret key missing from strings.xml");
			return false;
		}
		if (TrackingReceiver.adsLibLoggingEnabled()) {
			Log.i(getClass().getSimpleName(), "App ID: " + mAppId);
			Log.i(getClass().getSimpleName(), "Secret Key: set");
		}
		return true;
	}

	@Override
	public void sendTrackingOnLaunch(final Context context) {
		// Connecting on every launch is what lets later action events reach TapJoy.
		TapjoyConnect.requestTapjoyConnect(context, mAppId, mSecretKey);
	}

	/** Reports that the player completed one of the app's TapJoy actions. */
	public static void sendActionEvent(String actionId) {
		TapjoyConnect connect = TapjoyConnect.getTapjoyConnectInstance();
		if (connect == null) {
			Log.e("TapjoyReporter", "TapJoy is not connected. Dropping action event " + actionId);
		} else {
			connect.actionComplete(actionId);
		}
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		return false;
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return false;
	}

	@Override
	public String getInfoString() {
		return "2012-08-15";
	}
}
