package com.ralnevan.android.analytics;

/**
 * The older SDK's {@link com.v1.ralnevan.android.analytics.IAnalyticsEvent} under this package's
 * name.
 */
public interface IAnalyticsEvent extends com.v1.ralnevan.android.analytics.IAnalyticsEvent {
}
