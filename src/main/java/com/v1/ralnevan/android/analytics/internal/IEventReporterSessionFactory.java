/*
 * Creates reporter sessions, either with a user attached from the start or without one, failing
 * with EventReportException.
 */
package com.v1.ralnevan.android.analytics.internal;

import com.v1.ralnevan.android.analytics.IEventReporter;

public interface IEventReporterSessionFactory {

    IEventReporterSession newEventReporterSession(long userId, String gamerTag) throws IEventReporter.EventReportException;

    IEventReporterSession newEventReporterSession() throws IEventReporter.EventReportException;

}
