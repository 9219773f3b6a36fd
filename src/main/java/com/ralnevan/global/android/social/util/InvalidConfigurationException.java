package com.ralnevan.global.android.social.util;

/**
 * The SDK is not configured for a call: missing keys, or not initialized.
 */
public class InvalidConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
