package com.ralnevan.global.android.lang;

/**
 * Outcome of an SDK call, handed to its callback. Its ordinal is what the web bridge sends to pages.
 */
public enum DismissableAPIStatus {
    success, error, dismiss
}
