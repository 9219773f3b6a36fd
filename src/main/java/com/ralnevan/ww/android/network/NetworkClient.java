package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.util.Credentials;

/**
 * An authorized client whose credentials the caller sets, under the name that the debit code uses.
 */
public interface NetworkClient extends AuthorizedHttpClient {

    void setCredentials(Credentials credentials);
}
