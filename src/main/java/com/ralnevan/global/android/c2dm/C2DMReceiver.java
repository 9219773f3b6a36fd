/*
 * Starts a C2DM registration with Google's services framework and, in a separate call, uploads a
 * stored registration id to the Ralnevan server. register only sends the request and returns
 * nothing, while registerDeviceToken reads the id back through C2DMBaseReceiver, so the upload
 * carries whatever id is stored when it is called. Both methods are static and hold no state of
 * their own, and failures are logged rather than thrown.
 */
package com.ralnevan.global.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.ww.android.network.AsyncHttpResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.FormEntity;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;

/**
 * Starts C2DM registration and reports the resulting registration id to the Ralnevan server.
 */
public class C2DMReceiver
{
    private static final String TAG = "C2DMReceiver";
    private static final String C2DM_EMAIL = "push-sender@mail.example";

    public static void register(Context context)
    {
        // API levels 7 and below are refused and only logged, so no registration request is sent
        // on them.
        if (Build.VERSION.SDK_INT <= 7) {
            MLog.e(TAG, "Android API Level needs to be 8 or higher for push notifications to work - disabeling");
        } else {
            PackageManager packageManager = context.getPackageManager();
            // The RECEIVE permission must be granted to this package; without it registration is
            // skipped with an error log.
            if (packageManager.checkPermission("com.google.android.c2dm.permission.RECEIVE", context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED) {
                Intent regIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                // Service intents must name their package from API 21; C2DM's service is in Google's
                // services framework.
                regIntent.setPackage("com.google.android.gsf");
                // The app extra is a broadcast PendingIntent that lets the C2DM service identify
                // the calling application.
                regIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
                regIntent.putExtra("sender", C2DM_EMAIL);
                context.startService(regIntent);
                MLog.d(TAG, "Started registration intent");
            } else {
                MLog.e(TAG, "Expected to have permission com.google.android.c2dm.permission.RECEIVE");
            }
        }
    }

    public static void registerDeviceToken(Context context)
    {
        final String registrationId = C2DMBaseReceiver.getRegistrationId(context);

        MLog.d(TAG, "Registering device token with Ralnevan server");

        RalnevanHttpClient httpClient = null;
        try {
            // A configuration error while building the client aborts the upload after printing the
            // trace, so no request is sent.
            httpClient = Ralnevan.getInstance().newClientFactory().newClient(1);
        } catch (InvalidCredentialsConfigurationException e) {
            e.printStackTrace();
            return;
        }
        // The token goes to the login request URL built from the boot server and app key, as a PUT
        // whose form body has the single device_token field.
        httpClient.setBaseURL(RalnevanRequestHelper.getLoginRequestUrl(Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey()));

        FormEntity params = new FormEntity();
        params.setField("device_token", registrationId);

        HttpRequest req = new HttpRequest();
        req.setMethod("PUT");
        req.setBody(params);

        httpClient.sendRequest(req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                MLog.d(TAG, "Sent device token to Ralnevan server, received response: " + response);
            }
            @Override
            public void onFailure(Throwable error, String errorResp) {
                error.printStackTrace();
                // Failures are only logged, with the token included; nothing is retried.
                MLog.e(TAG, "Error (device token: " + registrationId + "): " + errorResp, error);
            }
        });
    }
}
