package com.ralnevan.android.analytics.internal;

/**
 * The older SDK's {@link com.v1.ralnevan.android.analytics.internal.IJSONObjectHandler} under this
 * package's name: edits an event's JSON in place; throwing stops the event.
 */
public interface IJSONObjectHandler extends com.v1.ralnevan.android.analytics.internal.IJSONObjectHandler {
}
