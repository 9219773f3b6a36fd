/*
 * Initializes the InMobi ad tracker with an app ID from resources and reports a download goal each
 * time launch tracking is sent. Unlike most reporters here, sendLaunchEventOnFirstLaunchOnly
 * returns false. The logging switch sets both InMobi log channels.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.inmobi.commons.IMCommonUtil;
import com.inmobi.commons.internal.IMLog;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

public final class InMobiReporter implements Advertiser, LaunchReporter {

	private String mAppId = null;

	@Override
	public boolean configure(Context context) {
		mAppId = Util.getString(context, "_ad_InMobiAppId");
		if (mAppId == null) {
			Log.e(getClass().getSimpleName(), "App Id missing from strings.xml.");
			return false;
		} else {
			if (TrackingReceiver.adsLibLoggingEnabled()) {
				Log.i(getClass().getSimpleName(), "App ID: " + mAppId);
			}
		}
		// Reached only with a non-null ID, and it passes the application context, not the context
		// it was given.
		IMAdTracker.getInstance().init(context.getApplicationContext(),
				mAppId);
		return true;
	}

	@Override
	public void sendTrackingOnLaunch(Context context) {
		// Tracking for a "download" goal
		IMAdTracker.getInstance().reportAppDownloadGoal();
	}

	@Override
	public boolean sendLaunchEventOnFirstLaunchOnly() {
		return false;
	}

	@Override
	public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
		// The internal and common log levels are both set to DEBUG or both set to NONE, and the
		// method returns the requested state.
		IMLog.setInternalLogLevel(enable ?
				IMLog.INTERNAL_LOG_LEVEL.DEBUG :
				IMLog.INTERNAL_LOG_LEVEL.NONE);
		IMCommonUtil.setLogLevel(enable ?
				IMCommonUtil.LOG_LEVEL.DEBUG :
				IMCommonUtil.LOG_LEVEL.NONE);
		return enable;
	}

	@Override
	public String getInfoString() {
		return IMCommonUtil.getReleaseVersion();
	}

}
