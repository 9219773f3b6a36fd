package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IEventReporter;

/**
 * One analytics session: every event reported through it carries the session's id, and closing it
 * reports the session's end.
 */
public interface IEventReporterSession extends IEventReporter, IAsyncClosable {

    public static class AlreadyLoggedInException extends Exception {
        private static final long serialVersionUID = 1L;

        public AlreadyLoggedInException(String s) {
            super(s);
        }
    }

    public String getSessionId();

    /**
     * Attaches user data to all later events. Throws if the session already has a user, including
     * one given at creation.
     */
    public void login(long userId, String userName) throws AlreadyLoggedInException;

    /** Reports an event that is already JSON. */
    public void report(String eventJson) throws EventReportException;
}
