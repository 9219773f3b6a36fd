package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.loopj.http.AsyncHttpClient;

/**
 * A wrapper around an asynchronous AndroidHttpClient
 *
 */
public abstract class AbstractHttpClient extends AsyncHttpClient {

}
