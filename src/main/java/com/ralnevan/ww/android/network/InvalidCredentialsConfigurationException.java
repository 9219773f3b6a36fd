package com.ralnevan.ww.android.network;

/**
 * Represents an error when the App credentials are not correctly configured
 *
 */

public class InvalidCredentialsConfigurationException extends Exception {

}
