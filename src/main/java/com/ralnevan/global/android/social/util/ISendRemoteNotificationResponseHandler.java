/*
 * Callback for sending a remote notification: onSuccess takes no data, and onError reports the
 * failure.
 */
package com.ralnevan.global.android.social.util;

import com.ralnevan.global.android.lang.Error;

public interface ISendRemoteNotificationResponseHandler {
    void onSuccess();

    void onError(Error error);
}
