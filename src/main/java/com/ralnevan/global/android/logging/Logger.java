package com.ralnevan.global.android.logging;

/**
 * The SDK's log under the name that the ui, bank and social packages import.
 */
public final class Logger extends com.ralnevan.global.android.log.Logger {
}
