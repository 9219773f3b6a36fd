package com.ralnevan.ww.android.network;

/**
 * A client that sends requests with an authorization header, under the name that the bank code
 * uses. {@link RalnevanHttpClient} is the client behind every such name.
 */
public interface AuthorizedHttpClient {

    void setOAuth2Token(String oauth2Token);

    /** Sends the request below the client's base URL; {@link RalnevanHttpClient#sendRequest}. */
    void send(HttpRequest request, AsyncHttpResponseHandler responseHandler);
}
