package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.global.android.ServerMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Observable;

/**
 * An advertiser that reports by requesting a tracking URL of its network. The request runs in the
 * background; its outcome goes to the observers (the tracking receiver) as a map with "name",
 * "url" and "status", or "error". The SDK's "ralnevan.serverHost" setting points the URL's host at
 * this machine too.
 */
public abstract class AsyncTrackingReporter extends Observable implements Advertiser {

    /** The device's id for the network: the telephony id, else the Android id. */
    protected String uniqueId;
    /** The tracking URL that {@link #sendTracking} requests. */
    protected String postUrl;

    @Override
    public boolean configure(Context context) {
        uniqueId = getTelephonyDeviceId(context);
        if (uniqueId == null) {
            uniqueId = getAndroidId(context);
        }
        return true;
    }

    public abstract String getAppId();

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The telephony device id, or null when the device has none or the app may not read it. */
    public String getTelephonyDeviceId(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Requests the tracking URL in the background. */
    public void sendTracking() {
        final String tracked = postUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> outcome = new HashMap<String, Object>();
                outcome.put("name", AsyncTrackingReporter.this.getClass().getSimpleName());
                outcome.put("url", tracked);
                try {
                    URL url = new URL(tracked);
                    String host = ServerMode.host(url.getAuthority());
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.getProtocol() + "://" + host
                            + url.getFile()).openConnection();
                    outcome.put("status", connection.getResponseCode());
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                            : connection.getErrorStream();
                    if (in != null) {
                        in.close();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    outcome.put("error", e.toString());
                }
                if (TrackingReceiver.adsLibLoggingEnabled()) {
                    Log.d(AsyncTrackingReporter.this.getClass().getSimpleName(), "Tracking sent: " + outcome);
                }
                setChanged();
                notifyObservers(outcome);
            }
        }, "ads tracking").start();
    }
}
