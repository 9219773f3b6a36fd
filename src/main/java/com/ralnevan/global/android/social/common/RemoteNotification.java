/*
 * Asks the remote notification service whether push notifications are enabled for the player, and
 * reports the answer with a status to a callback once it arrives.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IGetRemoteNotificationsEnabledResponseHandler;
import com.ralnevan.ww.android.social.USCommonRemoteNotificationService;

/**
 * Whether the player takes push notifications, over {@link USCommonRemoteNotificationService}.
 */
@PublicAPI
public final class RemoteNotification {

    @PublicAPI
    public interface IGetRemoteNotificationsEnabledCallback {
        void onComplete(SimpleAPIStatus status, Error error, boolean enabled);
    }

    private RemoteNotification() {
    }

    public static void getRemoteNotificationsEnabled(final IGetRemoteNotificationsEnabledCallback callback) {
        // This service takes the boot server and app key before the client factory, an order
        // unlike the other social service calls.
        USCommonRemoteNotificationService.getRemoteNotificationsEnabled(Ralnevan.getInstance().getBootServer(),
                Ralnevan.getInstance().getAppKey(), Ralnevan.getInstance().newClientFactory(),
                new IGetRemoteNotificationsEnabledResponseHandler() {
                    @Override
                    public void onSuccess(boolean enabled) {
                        callback.onComplete(SimpleAPIStatus.success, null, enabled);
                    }

                    @Override
                    public void onError(Error error) {
                        // On error, enabled is false, which callers must not read as notifications
                        // being off; only the status tells the two apart.
                        callback.onComplete(SimpleAPIStatus.error, error, false);
                    }
                });
    }
}
