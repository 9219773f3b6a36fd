package com.ralnevan.global.android.util;

/**
 * The SDK's log under the name that the bank package imports.
 */
public final class Logger extends com.ralnevan.global.android.log.Logger {
}
