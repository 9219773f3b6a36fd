package com.ralnevan.android.analytics.internal;

/**
 * The older SDK's {@link com.v1.ralnevan.android.analytics.internal.EventUserMetaDataHandler}
 * under this package's name: adds the user's id ("uid") and name ("plus") to every event.
 */
public class EventUserMetaDataHandler extends com.v1.ralnevan.android.analytics.internal.EventUserMetaDataHandler
        implements IJSONObjectHandler {

    public EventUserMetaDataHandler(long userId, String userName) {
        super(userId, userName);
    }
}
