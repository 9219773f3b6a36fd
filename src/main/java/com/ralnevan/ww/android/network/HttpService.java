package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.util.Credentials;

import java.util.Map;

/**
 * An authorized client under the name that the inventory and credit code use.
 */
public interface HttpService extends AuthorizedHttpClient {

    void setCredentials(Credentials credentials);

    /** Headers that every request of this client carries. */
    void setHeaders(Map<String, String> headers);

    /** The same as {@link #send}. */
    void execute(HttpRequest request, AsyncHttpResponseHandler responseHandler);
}
