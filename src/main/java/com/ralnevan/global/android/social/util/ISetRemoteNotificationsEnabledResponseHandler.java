/*
 * Callback for changing the remote-notification setting; it only reports errors and has no success
 * method.
 */
package com.ralnevan.global.android.social.util;

import com.ralnevan.global.android.lang.Error;

public interface ISetRemoteNotificationsEnabledResponseHandler {
    void onError(Error error);
}
