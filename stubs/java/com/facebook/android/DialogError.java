/*
 * Stand-in for the classic Facebook Android SDK's dialog error (a sign-in service that can't be
 * had here): a Facebook dialog that could not be shown.
 */
package com.facebook.android;

public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
