/*
 * An event reporter that can also be closed asynchronously and can attach a user after creation.
 * login throws AlreadyLoggedInException when a user is already attached.
 */
package com.v1.ralnevan.android.analytics.internal;

import com.v1.ralnevan.android.analytics.IEventReporter;

public interface IEventReporterSession extends IEventReporter,
		IAsyncClosable {
    
    public static class AlreadyLoggedInException extends Exception {
        private static final long serialVersionUID = 1L;

        public AlreadyLoggedInException(String s) {
            super(s);
        }
    };
	
    public void login(long userId, String gamerTag) throws AlreadyLoggedInException;
}
