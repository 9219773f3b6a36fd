/*
 * Stand-in for the classic Facebook Android SDK's error type (a sign-in service that can't be had
 * here): an error that Facebook reported.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
