package com.ralnevan.ww.android.network.util;

/**
 * {@link com.ralnevan.ww.android.network.RequestParams} under the name that the settings screen
 * uses.
 */
public class RequestParams extends com.ralnevan.ww.android.network.RequestParams {
}
