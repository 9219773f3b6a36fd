package com.ralnevan.ww.android.network.lang;

/**
 * The credentials a client was given are missing or incomplete. It is the older
 * {@link com.ralnevan.ww.android.network.InvalidCredentialsConfigurationException} under the name
 * that the newer code catches, so either name catches it.
 */
public class InvalidCredentialsConfigurationException
        extends com.ralnevan.ww.android.network.InvalidCredentialsConfigurationException {

    private static final long serialVersionUID = 1L;
}
