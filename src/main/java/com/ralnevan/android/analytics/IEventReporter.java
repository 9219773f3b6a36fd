/*
 * Declares how an analytics event is reported; a failure comes out as EventReportException, which
 * keeps the underlying exception as its cause.
 */
package com.ralnevan.android.analytics;

public interface IEventReporter {
    public static class EventReportException extends Exception {
        private static final long serialVersionUID = 1L;

        public EventReportException(String s,
				Exception e) {
			super(s, e);
		}
    };
    public void report(IAnalyticsEvent event) throws EventReportException;
}
