package com.ralnevan.global.android.lang;

/**
 * An error that the server answered with, carrying the server's code and body.
 */
public class ServerError extends Error {

    private static final long serialVersionUID = 1L;

    public ServerError(int code, String description, Throwable cause) {
        super(code, description, cause);
    }
}
