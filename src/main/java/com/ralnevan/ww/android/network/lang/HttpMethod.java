package com.ralnevan.ww.android.network.lang;

/**
 * Defines Http Method
 */
public enum HttpMethod {
    /**
     * Constants name the HTTP request verbs a client call can use.
     */
    GET,

    POST,

    PUT,

    DELETE;
}
