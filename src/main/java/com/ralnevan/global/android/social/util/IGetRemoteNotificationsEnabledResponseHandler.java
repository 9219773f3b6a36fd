/*
 * Callback pair for an asynchronous query: onSuccess carries the enabled flag and onError carries
 * the failure.
 */
package com.ralnevan.global.android.social.util;

import com.ralnevan.global.android.lang.Error;

public interface IGetRemoteNotificationsEnabledResponseHandler {
    void onSuccess(boolean enabled);

    void onError(Error error);
}
