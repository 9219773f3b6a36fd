package com.ralnevan.ww.android.network;

import android.os.Handler;

import com.ralnevan.ww.android.loopj.http.AsyncHttpResponseHandler;

/**
 * Used to intercept and handle the HTTP responses from requests
 * made by any of the AbstractHttpClient subclasses
 *
 */
public class HttpResponseHandler extends AsyncHttpResponseHandler {

    private Handler handler;

}
