package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnevan.global.android.ServerMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports an install's referrer to LifeStreet as a conversion of the app, in the background. The
 * result is the HTTP status, or -1 when the request failed.
 */
public class LifeStreetConversionTracker extends AsyncTask<String, Void, Integer> {

    private static final String CONVERSION_URL = "http://%s/conversion?package=%s&referrer=%s";

    private final String packageName;

    public LifeStreetConversionTracker(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    protected Integer doInBackground(String... referrers) {
        try {
            URL url = new URL(String.format(CONVERSION_URL, ServerMode.host("conversion.lifestreet.example"),
                    URLEncoder.encode(packageName, "UTF-8"), URLEncoder.encode(referrers[0], "UTF-8")));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (Exception e) {
            Log.e("LifeStreetConversionTracker", "Conversion not sent: " + e);
            return -1;
        }
    }
}
