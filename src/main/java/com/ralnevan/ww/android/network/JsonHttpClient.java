package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.util.RequestConfigs;

/**
 * A client that a {@link RequestConfigs.RequestConfig} sets up (base URL and credentials), under
 * the name that the user requests use.
 */
public interface JsonHttpClient {

    void configure(RequestConfigs.RequestConfig config);

    void send(HttpRequest request, AsyncHttpResponseHandler responseHandler);
}
