package com.v1.ralnevan.android.lang;

/** The SDK is not ready for the call, such as a controller asked for before it is set up. */
public class SDKException extends Exception {
    private static final long serialVersionUID = 1L;

    public SDKException(String message) {
        super(message);
    }
}
