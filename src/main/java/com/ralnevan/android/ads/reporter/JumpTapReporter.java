/*
 * configure builds one fixed JumpTap conversion URL from the Android ID and the package name, and
 * sendTrackingOnLaunch sends it through the inherited sendTracking. configure calls
 * super.configure first and then fills the inherited uniqueId and postUrl fields, so launch
 * tracking relies on configure having run.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;

/**
 * An advertiser implementation for JumpTap.
 *
 * Sample URL:
 * http://a.jumptap.com/a/conversion?hid={DeviceId}&app={AppName}&event=Download
 */
public final class JumpTapReporter extends AsyncTrackingReporter implements LaunchReporter {

	private static final String eventType = "Download";

	private String mAppId;

	@Override
	public boolean configure(final Context context) {
		super.configure(context);
		// uniqueId is overwritten with the Android ID, and the same value becomes the hid
		// parameter.
		uniqueId = getAndroidId(context);
		mAppId = context.getPackageName();
		// For the package com.example.app, the query becomes hid=<android
		// id>&app=com.example.app&event=Download.
		postUrl = String.format("http://a.jumptap.com/a/conversion?hid=%s&app=%s&event=%s",
		                        uniqueId,
		                        mAppId,
		                        eventType);
		if (TrackingReceiver.adsLibLoggingEnabled()) {
			Log.i(getClass().getSimpleName(), "App ID: " + mAppId);
		}
		return true;
	}

	@Override
	public String getAppId() {
		return mAppId;
	}

	@Override
	public void sendTrackingOnLaunch(final Context context) {
		sendTracking();
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		// Nothing we can do.
		return false;
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return true;
	}

	@Override
	public String getInfoString() {
		return "2012-11-01";
	}
}
