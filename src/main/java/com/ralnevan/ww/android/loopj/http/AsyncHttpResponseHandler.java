package com.ralnevan.ww.android.loopj.http;

/**
 * loopj's response handler (1.4.4, with the onSuccess(String) and onFailure(Throwable, String)
 * callbacks) under the SDK's package.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
