package com.ralnevan.global.android.social.util;

/**
 * A social API was called with an argument that it does not take.
 */
public class InvalidParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidParameterException() {
        super();
    }

    public InvalidParameterException(String message) {
        super(message);
    }
}
