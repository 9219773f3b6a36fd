package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.util.Credentials;

/**
 * A client of the platform's user API, under the name that the settings screen uses.
 */
public interface ApiClient {

    void setCredentials(Credentials credentials);

    void send(HttpRequest request, AsyncHttpResponseHandler responseHandler);
}
